/*
 * Runs one SQL query and prints its result to standard output as one JSON object. The arguments
 * are driver class, connection URL, user, password, row limit and the Base64-encoded query, in
 * that order. Column labels form the "legends" array. Values are gathered per column, so "data"
 * holds one array per column rather than one per row. jsonEscape fits each label and value inside
 * a JSON string.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;

public class InfocaptorSQL {
	public static void main(String args[]) 
	  {  
		  Connection con = null;
		  Statement stmt = null;
		  
		  try  
		  {  	 
		      String driver = args[0];
		      String url = args[1];
		      String user = args[2];
		      String pass = args[3];	
		      // An empty limit falls back to 10. Text that is not a number makes parseInt throw,
		      // and the outer catch prints that exception.
		      String limit = args[4];	
		      if (limit.length() <=0) 
		    	  limit = "10";
		      int limitval = Integer.parseInt(limit);
		      Class.forName(driver);		    
			  Properties properties = new Properties();			  
			  properties.put("charSet","UTF8");
			  properties.put("user",user);
			  properties.put("password", pass);			 
			  con = DriverManager.getConnection(url, properties);					  
			  stmt = con.createStatement();
			  // The limit is applied twice: by the driver through setMaxRows and by the row
			  // counter in the read loop below.
			  stmt.setMaxRows(limitval);
			  
			  String query = args[5];  
			  // The decoded bytes are turned into text with the platform default charset, and an
			  // empty result is swapped for a placeholder query.
			  query = new String(Base64.decodeBase64(query.getBytes()));
		      if (query.length()<=0) query = "select 'no sql' from dual";
		      
			  ResultSet rs = stmt.executeQuery(query);			  
		      ResultSetMetaData meta = rs.getMetaData();  
		      int colmax = meta.getColumnCount();  
			  int i;
			  String strJS = "";
			  //generate legends
			  for (i = 0; i < colmax; i++)  
			    {  
				  try
				  {
			        Object value = meta.getColumnLabel(i + 1);  
			        strJS+="\"" + jsonEscape(value) + "\"";			        
			        if (i<colmax-1) strJS+=",";
				  }
				  catch (SQLException ex)  
				  {  
				     ex.printStackTrace();  
				  }  
			    } 
			  String rowValues[] = new String[colmax];
			  
			  // Values are gathered column by column. With rows ("a","x") and ("b","y"),
			  // columnValues[0] holds "a","b", with a trailing comma that is cut off at output.
			  String columnValues[] = new String[colmax];
			  int row=0;
			  while(rs.next()&&row < limitval)  
			  {  
				  try
				  {			    
					  row++;
					  // The whole row is read into rowValues first, so a failing read leaves it out of
					  // every column.
					  for (i = 1; i <= colmax; i++)  
					  {   
					    // A SQL NULL reaches jsonEscape as null and is written as the quoted text
					    // "null".
					    Object value = rs.getString(i);
					    rowValues[i - 1] = "\"" + jsonEscape(value) + "\",";
					  }
					  for (i = 1; i <= colmax; i++)  
					  {   
					    // Entries start as null, so the first row added resets them to keep "null"
					    // out of the text.
					    if (columnValues[i - 1] == null) columnValues[i - 1]="";					    					    					  
					    columnValues[i-1] = columnValues[i-1] + rowValues[i - 1];
				      }
				  }
				  catch (SQLException ex)  
				  {  
				     ex.printStackTrace();  
				  }  			   
			  }
      		  System.out.print("{");
      		  System.out.print("\"legends\":");
		      System.out.print("[" + strJS + "],");  
		      System.out.print("\"data\":");
		      System.out.print("[");
      		  // columns stay null when the query returned no rows
      		  for (i = 0; i < colmax; i++)		      
      			System.out.print("[" + (columnValues[i] == null ? "" : columnValues[i].substring(0, columnValues[i].length()-1)) + "]" + (i<colmax-1 ? "," : "") );
      		  System.out.print("]");
		      System.out.print("}");
			  stmt.close();
		      con.close();	     
		  }  
		  catch(Exception e)  
		  {  
		       // Missing arguments, an unknown driver class or a failing query end up here and
		       // print the exception text rather than JSON.
		       System.out.println(e);  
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
