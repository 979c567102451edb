/*
 * Passes the declaration name and a table of seven date and version entries to the inherited
 * initialize call, which every new Validator runs from its constructor.
 */
package norvenex;

import dec.ValidatorRoot;

public class Validator extends ValidatorRoot {

  public static final String DECLARATION_name = "s1042";

  private static final String _dateVersionTable[] = {
      "2011-01 J1.1.0 0 0 2012-11-28",
      "2013-01 J2.1.6 1 0 2014-11-28",
      "2018-01 J3.0.1 2 0 2019-02-08",
      "2019-01 J4.0.0 3 0 2020-01-17",
      "2020-01 J5.1.0 4 0 2021-01-06",
      "2024-01 J6.0.0 5 0 2021-01-06",
      "2025-01 J7.2.1 6 1 2025-02-04"
  };

  public Validator() {
    initialize(DECLARATION_name, _dateVersionTable);
  }
}
