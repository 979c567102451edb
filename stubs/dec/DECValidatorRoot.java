/* Stand-in for the framework's DECValidatorRoot (package dec, not served by any registry), written from
 * its callers in norvenex.vN: it parses one declaration with the JDK's SAX parser, checks the tag order
 * and namespace, drives the plug-in's hooks and reads and checks the attributes they ask for. */
package dec;

import java.io.File;
import java.sql.Connection;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class DECValidatorRoot {

  private static final String KEY_CUI = "753217532";
  private static final String KEY_CNP = "279146358279";

  /** The whole number read by the last numeric attribute. */
  public long _integerValue;
  /** The date read by the last date attribute. */
  public Date _dateValue;
  /** 1: read only the period; the plug-in moves it to 2. */
  public int _extractValuesFlag;
  protected boolean _writeDB;

  private final Map<String, DECTag> _tags = new HashMap<>();
  private final Set<Long> _precedence = new HashSet<>();
  private String _namespace;
  private Object _params;
  private final List<String> _errors = new ArrayList<>();
  private final Map<Integer, Integer> _counts = new HashMap<>();
  private long _previous;
  private Attributes _attributes;
  private Object _givenList;
  private Set<String> _readNames = new HashSet<>();
  private boolean _numberRead;

  public abstract void initializareDocument();
  public abstract int validareStartTag(int id);
  public abstract int validareEndTag(int id);
  public abstract void finalizareDocument(Info info);
  protected abstract DECDbAccessRoot getDbAccess();
  public abstract void endDeclaratie(int err);

  protected void init(DECTag[] tags, long[] precedence, String namespace) {
    for (DECTag tag : tags)
      _tags.put(tag._name, tag);
    for (long pair : precedence)
      _precedence.add(pair);
    _namespace = namespace;
  }

  /** Tag a may open the document. */
  public static long start(int a) {
    return pair(0, 2 * a + 2);
  }

  /** Tag a may close right after tag b opened. */
  public static long endStart(int a, int b) {
    return pair(2 * b + 2, 2 * a + 3);
  }

  private static long pair(long previous, long next) {
    return previous << 32 | next;
  }

  /** One pass over a document; errors of level 1 to 4, one a line. */
  List<String> validate(String file, Info info, Connection connection, int extract, Object params) {
    _errors.clear();
    _counts.clear();
    _previous = 0;
    _extractValuesFlag = extract;
    _params = params;
    _writeDB = false;
    try {
      if (connection != null) {
        DECDbAccessRoot db = getDbAccess();
        db._validator = this;
        String message = db.connectDB(connection);
        if (message != null)
          addError(4, "", "conectare baza de date", message);
        _writeDB = message == null;
      }
      initializareDocument();
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.newSAXParser().parse(new File(file), new Handler());
      for (DECTag tag : _tags.values()) {
        int count = _counts.getOrDefault(tag._id, 0);
        if (count < tag._min || count > tag._max)
          addError(1, "", "numar incorect de taguri", fillParams("@0@ apare de @1@ ori, permis [@2@,@3@]",
              new Object[] {tag._name, count, tag._min, tag._max}));
      }
    }
    catch (SAXParseException ex) {
      addError(1, "", "fisier XML incorect", "linia " + ex.getLineNumber() + ": " + ex.getMessage());
    }
    catch (Throwable ex) {
      addError(3, "", "exceptie", ex.toString());
    }
    try {
      finalizareDocument(info);
    }
    catch (Throwable ex) {
      addError(3, "", "exceptie", ex.toString());
    }
    if (_writeDB)
      endDeclaratie(_errors.size());
    return new ArrayList<>(_errors);
  }

  private class Handler extends DefaultHandler {

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      DECTag tag = _tags.get(localName);
      if (tag == null) {
        addError(1, "", "tag necunoscut", qName);
        return;
      }
      if (!uri.equals(_namespace))
        addError(1, "", "namespace incorect", fillParams("@0@: '@1@' in loc de '@2@'", new Object[] {qName, uri, _namespace}));
      event(2 * tag._id + 2, qName);
      _counts.merge(tag._id, 1, Integer::sum);
      _attributes = attributes;
      validareStartTag(tag._id);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      DECTag tag = _tags.get(localName);
      if (tag == null)
        return;
      event(2 * tag._id + 3, "/" + qName);
      validareEndTag(tag._id);
    }
  }

  private void event(long next, String name) {
    if (!_precedence.contains(pair(_previous, next)))
      addError(1, "", "ordine incorecta a tagurilor", name + " nu este permis in aceasta pozitie");
    _previous = next;
  }

  public Object getParams() {
    return _params;
  }

  public void addError(int level, String code, String text, String detail) {
    _errors.add(error(level, code, text, detail));
  }

  public void addError(int level, String code, String text, String detail, int kind) {
    addError(level, code, text, detail);
  }

  static String error(int level, String code, String text, String detail) {
    return Stream.of("nivel " + level, code, text, detail).filter(s -> s != null && !s.isEmpty())
        .collect(Collectors.joining(" | "));
  }

  /** @i@ becomes the i-th parameter; a placeholder with no parameter stays. */
  public String fillParams(String template, Object[] params) {
    for (int i = 0; i < params.length; i++)
      template = template.replace("@" + i + "@", String.valueOf(params[i]));
    return template;
  }

  public String adjustString(String s) {
    return s == null ? "" : s.trim();
  }

  /** The attribute names read from here to finalizeAttribCheck are the tag's known ones, unless a list is given. */
  public void initializeAtribList(Object list) {
    _givenList = list;
    _readNames = new HashSet<>();
  }

  /** An attribute of the element outside the known ones is an error. Returns the list on its first pass. */
  @SuppressWarnings("unchecked")
  public Object finalizeAttribCheck() {
    Set<String> known = _givenList != null ? (Set<String>) _givenList : _readNames;
    for (int i = 0; i < _attributes.getLength(); i++)
      if (_attributes.getURI(i).isEmpty() && !known.contains(_attributes.getLocalName(i)))
        addError(1, "", "atribut necunoscut", _attributes.getLocalName(i));
    return _givenList != null ? null : _readNames;
  }

  /**
   * The named attribute as text, or null when absent. type 1: whole number (_integerValue), 3: date
   * dd.MM.yyyy (_dateValue), 4: text. Each failed check is a level 1 error; the text is still returned.
   */
  public String nextAttribute(String name, int len, int type, int mandatory) {
    _readNames.add(name);
    String value = _attributes.getValue(name);
    if (type == 1)
      _integerValue = 0;
    _numberRead = false;
    if (type == 3)
      _dateValue = null;
    if (value == null) {
      if (mandatory == 1)
        attributeError(name, "este obligatoriu");
      return null;
    }
    if (len > 0 && value.length() > len)
      attributeError(name, "depaseste lungimea maxima " + len);
    if (type == 1) {
      try {
        _integerValue = Long.parseLong(value);
        _numberRead = true;
      }
      catch (NumberFormatException ex) {
        attributeError(name, "nu este numar intreg");
      }
    }
    if (type == 3) {
      SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
      format.setLenient(false);
      ParsePosition position = new ParsePosition(0);
      _dateValue = format.parse(value, position);
      if (_dateValue == null || position.getIndex() != value.length()) {
        _dateValue = null;
        attributeError(name, "nu este data in format zz.ll.aaaa");
      }
    }
    return value;
  }

  public String nextAttributeInInterval(long min, long max, String name, int len, int type, int mandatory) {
    String value = nextAttribute(name, len, type, mandatory);
    if (_numberRead && (_integerValue < min || _integerValue > max))
      attributeError(name, "nu este in intervalul [" + min + "," + max + "]");
    return value;
  }

  public String nextAttributeInList(List<String> list, String name, int len, int type, int mandatory) {
    String value = nextAttribute(name, len, type, mandatory);
    if (value != null && !list.contains(value))
      attributeError(name, "nu este o valoare permisa");
    return value;
  }

  /** A CUI: 2 to 10 digits, the last one the check digit. */
  public String nextAttributeAsCui(String name, int mandatory) {
    String value = nextAttribute(name, 0, 4, mandatory);
    _integerValue = value != null && value.matches("\\d{1,18}") ? Long.parseLong(value) : 0;
    if (value != null && !isCui(value))
      attributeError(name, "nu este un CUI valid");
    return value;
  }

  /** A CUI, or a CNP of 13 digits. */
  public String nextAttributeAsCif(String name, int mandatory) {
    String value = nextAttribute(name, 0, 4, mandatory);
    _integerValue = value != null && value.matches("\\d{1,18}") ? Long.parseLong(value) : 0;
    if (value != null && !(value.length() == 13 ? isCnp(value) : isCui(value)))
      attributeError(name, "nu este un CUI sau CNP valid");
    return value;
  }

  private static boolean isCui(String value) {
    if (!value.matches("\\d{2,10}"))
      return false;
    int sum = 0;
    for (int i = 2; i <= value.length(); i++)
      sum += digit(value, value.length() - i) * digit(KEY_CUI, KEY_CUI.length() + 1 - i);
    return sum * 10 % 11 % 10 == digit(value, value.length() - 1);
  }

  private static boolean isCnp(String value) {
    if (!value.matches("\\d{13}"))
      return false;
    int sum = 0;
    for (int i = 0; i < 12; i++)
      sum += digit(value, i) * digit(KEY_CNP, i);
    return (sum % 11 == 10 ? 1 : sum % 11) == digit(value, 12);
  }

  private static int digit(String s, int i) {
    return s.charAt(i) - '0';
  }

  private void attributeError(String name, String what) {
    addError(1, "", "atribut incorect", "atributul " + name + " " + what);
  }
}
