/*
 * Prints the tables that the connection's metadata reports as one JSON object, whose "table_list"
 * holds qualified names and ends with an "END" entry. The arguments are driver class, URL, user
 * and password. Each name is built from the catalog, schema and table columns, and jsonEscape
 * keeps it valid inside a JSON string.
 */
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

public class InfocaptorTables {
	public static void main(String args[]) 
	  {  
		  Connection con = null;
		  
		  try  
		  {  
		      String driver = args[0];
		      String url = args[1];
		      String user = args[2];
		      String pass = args[3];		      
		      Class.forName(driver);		    
			  Properties properties = new Properties();			  
			  properties.put("charSet","UTF8");
			  properties.put("user",user);
			  properties.put("password", pass);
			  String catalog = "";
			  String schema = "";
			  String tableName = "";
		 	  con = DriverManager.getConnection(url, properties);					  
			  DatabaseMetaData md = con.getMetaData();
			  ResultSet rs = null;
			  
			  // Oracle is asked only for tables and views, while other drivers get every type
			  // through the "%" name pattern.
			  if (driver.equals("oracle.jdbc.OracleDriver")) rs = md.getTables(null, null, null, new String [] {"TABLE", "VIEW"});
			  else rs = md.getTables(null, null, "%", null);			  
		      			
      		  // The list is printed only once complete, so a failure while reading leaves just "Error".
      		  StringBuilder out = new StringBuilder("{\"table_list\":[");
			  while (rs.next()) 							
			    {
				  // Through the JDBC-ODBC bridge only the third column, the table name, is read,
				  // and it is printed unqualified.
				  if (driver.equals("sun.jdbc.odbc.JdbcOdbcDriver"))  {
					  	catalog = null;
					  	schema = null;
					  	tableName = rs.getString(3);
				  }
				  else {
				      catalog = rs.getString("TABLE_CAT");
				      schema = rs.getString("TABLE_SCHEM");
				      tableName = rs.getString("TABLE_NAME");
				  }
				  // When both catalog and schema are missing the qualifier is "NONE". A schema
				  // alone replaces the catalog, and when both are present they are joined with a
				  // dot. With catalog null, schema "HR" and table "EMP", the entry becomes
				  // "HR.EMP".
				  if (catalog == null && schema == null) catalog = "NONE";
			      else if (catalog == null && schema != null) catalog = schema;
			      else if (catalog != null && schema != null) catalog = catalog + "." + schema;
				  if (driver.equals("sun.jdbc.odbc.JdbcOdbcDriver")) 
					  out.append("\"" + jsonEscape(tableName) + "\",");
				  else 
					  out.append("\"" + jsonEscape(catalog + "." + tableName) + "\","); 
	   	    }
			  rs.close();
      		  // The closing "END" entry follows the last comma, so the array stays valid even when
      		  // no table was found.
      		  System.out.print(out + "\"END\"]}");
		      con.close();		      			     	       		      
		  }  
		  catch(Exception e)  
		  {  
              System.out.print("{\"table_list\":[\"Error\"]}");  
		      e.printStackTrace();
		  }         
	  }  

	private static String jsonEscape(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}
}
