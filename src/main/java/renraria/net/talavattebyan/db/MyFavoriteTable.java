/*
 * Holds one public static, non-final string, "Id", shared across classes.
 */
package renraria.net.talavattebyan.db;

public class MyFavoriteTable {
    public static String ID = "Id";

}
