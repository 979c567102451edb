/* Stand-in for the framework's DECDbAccessRoot (package dec, not served by any registry), written from its callers. */
package dec;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class DECDbAccessRoot {

  protected Connection _connection;
  /** The validator whose document the results belong to; set by the framework after getDbAccess(). */
  DECValidatorRoot _validator;

  /** Keeps the connection; null means no problem. */
  public String connectDB(Connection connection) {
    _connection = connection;
    return null;
  }

  /** Reads the message from out parameter 1 and its level from out parameter 2. */
  public String establishResults(CallableStatement statement, String type) throws SQLException {
    return establishResults(statement.getString(1), statement.getInt(2), type);
  }

  /** A non-null message becomes an error of that level of the document being validated. */
  public String establishResults(String message, int level, String type) {
    if (message != null)
      _validator.addError(level, "", type, message);
    return message;
  }
}
