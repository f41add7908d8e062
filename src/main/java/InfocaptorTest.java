/*
 * Checks that a connection works and lists the table names it can see, printing plain lines with
 * HTML line breaks. It takes driver class, URL, user and password as arguments, and it connects
 * with the user and password passed directly.
 */
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

  public class InfocaptorTest {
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

		 	  try 
		 	  {
				  con = DriverManager.getConnection(url, user, pass);
				  System.out.println("Connection success...<br><br>");  
			  } catch (SQLException e) 
			  {
				System.out.println("Connection failed...<br>");  
			    e.printStackTrace();
			    // Returning here skips the metadata lookup, so a failed connection prints only
			    // this message and the stack trace.
			    return;
			  }

			  DatabaseMetaData md = con.getMetaData();
			  ResultSet rs = null;
			  
			  // The table lookup follows the same driver rule as InfocaptorTables, where Oracle is
			  // limited to tables and views.
			  if (driver.equals("oracle.jdbc.OracleDriver")) rs = md.getTables(null, null, null, new String [] {"TABLE", "VIEW"});
			  else rs = md.getTables(null, null, "%", null);			  
		      			
      		 
			  System.out.println("****Now trying to fetch few tables****<br><br>");
			  while (rs.next()) 							
			    {
			      catalog = rs.getString("TABLE_CAT");
			      schema = rs.getString("TABLE_SCHEM");
			      tableName = rs.getString("TABLE_NAME");
				  String table_type = rs.getString("TABLE_TYPE");
				  if (catalog == null && schema == null) catalog = "NONE";
			      else if (catalog == null && schema != null) catalog = schema;
			      else if (catalog != null && schema != null) catalog = catalog + "." + schema;
				  System.out.println(tableName + "<br>"); 
	   	    }
			  rs.close();
		      con.close();		      			     	       		      
		  }  
		  catch(Exception e)  
		  {  
              // Other failures print the same JSON error object that InfocaptorTables uses, after
              // any lines already written.
              System.out.print("{\"table_list\":[\"Error\"]}");  
		      e.printStackTrace();
		  }         
	  }  
}
