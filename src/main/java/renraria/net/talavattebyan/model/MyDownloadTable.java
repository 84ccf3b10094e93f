/*
 * Holds the column names of the downloads table used in inserts and queries.
 */
package renraria.net.talavattebyan.model;

public class MyDownloadTable {
	
	public static String Voice_name = "title";
	public static String Voice_Url = "url";
	public static String Voice_filename = "filename";
	public static String ID = "Id";

}
