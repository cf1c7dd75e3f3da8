/*
 * Wraps a single JDBC connection to a SQL Server database, opened through the jTDS driver, and
 * calls stored procedures for login, sections, counting headers and counted items. activate must
 * run first, because every other method prepares its statement on the connection that activate
 * stores in connect; called earlier, they throw on the null connection inside their own try and
 * take their failure path. Each query binds its parameters as strings, turns each result row into
 * a model object and reports failure through its return value (null, an empty or partial list, or
 * false), sometimes with the message copied into ConnectionResult or error.
 */
package counter.kacc.mn;

import android.os.StrictMode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class MySQLConnection {
    /**
     * Assigned only by activate, null when that failed, and shared by every query method.
     */
    Connection connect;
    /**
     * Cleared at the start of activate and getUserDataFromServerForFirst and filled with the
     * exception text when they fail, so "" afterwards means no exception was caught.
     */
    public String ConnectionResult = "";
    /**
     * Set to true by activate once DriverManager hands back a connection.
     */
    public Boolean isSuccess = false;
    /**
     * Copied from the ConnectionConfig in the constructor and spliced into the connection URL in
     * activate.
     */
    public String ip = "", db = "";
    public String DBUserNameStr = "Mobile", DBPasswordStr = "YOUR_DB_PASSWORD";
    /**
     * Cleared and then set to the exception message by getProductInfo and getProductList, letting
     * callers tell "nothing found" ("") from a failed query.
     */
    public String error = "";


    LogUtil util = new LogUtil("MSSQLConnection");

    /**
     * Only stores the server address and database name; no network work happens until activate.
     */
    public MySQLConnection(ConnectionConfig config) {
        this.ip = config.getIpAddress();
        this.db = config.getDatabaseName();
    }

    public boolean activate() {
        util.showLogStart("activate");
        ConnectionResult = "";
        // Permitting all operations lets the blocking network connect run on the calling thread,
        // which Android would otherwise reject on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection connection = null;
        try {
            // Loading the jTDS driver class registers it with DriverManager; if the class is
            // absent the ClassNotFoundException branch records the reason.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            String ConnectionURL = "jdbc:jtds:sqlserver://" + ip + ";databaseName=" + db + ";user="
                    + DBUserNameStr + ";password=" + DBPasswordStr + ";";
            connection = DriverManager.getConnection(ConnectionURL);
        } catch (SQLException error) {
            util.showLogError("activate", "SQLException= " + error.getMessage());
            ConnectionResult = "SQLException:" + error.getMessage();
        } catch (ClassNotFoundException error) {
            util.showLogError("activate", "ClassNotFoundException= " + error.getMessage());
            ConnectionResult = "ClassNotFoundException:" + error.getMessage();
        } catch (Exception error) {
            util.showLogError("activate", "Exception= " + error.getMessage());
            ConnectionResult = "Exception:" + error.getMessage();
        }
        util.showLogEnd("activate");
        // Stored even when null, so a failed activate leaves later queries with no connection.
        connect = connection;
        if (connect != null) isSuccess = true;
        return isSuccess;
    }

    /**
     * Runs SPInfLogin4Mob in 'BEG' mode for the given user id; returns null when no row comes back
     * or when the call throws, the latter with the message in ConnectionResult.
     */
    public UserInfo getUserDataFromServerForFirst(String userId) {
        util.showLogStart("getUserDataFromServerForFirst");
        ConnectionResult = "";
        UserInfo userData = null;
        try {
            String query = "exec dbs.SPInfLogin4Mob ?, 'BEG', ''";
            PreparedStatement stmt = connect.prepareStatement(query);
            // String.valueOf turns a null userId into the text "null" rather than throwing.
            stmt.setString(1, String.valueOf(userId));
            ResultSet rs = stmt.executeQuery();

            // Each row replaces userData, so with several rows the last one wins.
            while (rs.next()) {
                userData = new UserInfo(
                        rs.getString("TCUSERID"),
                        rs.getString("TCUSERRECID"),
                        rs.getString("TCUSERPASSWORD"),
                        rs.getString("TCLOCATIONRECID")
                );
            }
            stmt.close();
        } catch (Exception ex) {
            util.showLogError("getUserDataFromServerForFirst", ex);
            ConnectionResult = ex.getMessage();
            return userData;
        }
        util.showLogEnd("getUserDataFromServerForFirst");
        return userData;
    }

    /**
     * Runs SPInfLogin4Mob in 'SEL' mode keyed by the user's record id; no rows gives an empty
     * list, while an exception shows an alert through mainUtil and returns null, a difference
     * PopupCounterActivity checks.
     */
    public ArrayList<SectionModel> getSectionInfos(UserInfo user, UtilMain mainUtil) {
        util.showLogStart("getSectionInfos");
        ArrayList<SectionModel> sectionDatas = new ArrayList<SectionModel>();
        try {
            String query = "exec dbs.SPInfLogin4Mob ?, 'SEL', ''";
            PreparedStatement stmt = connect.prepareStatement(query);
            stmt.setString(1, String.valueOf(user.getUserRecId()));
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                sectionDatas.add(new SectionModel(
                        rs.getString("TCSectionRecID"),
                        rs.getString("TCSectionName")
                ));
            }
            stmt.close();
        } catch (Exception ex) {
            util.showLogError("getSectionInfos", ex);
            mainUtil.showAlert("Дотоот сервер алдаа: \n" + ex.getMessage());
            return null;
        }
        util.showLogEnd("getSectionInfos");
        return sectionDatas;
    }

    /**
     * Reads counting headers for a date and user record id from SPMobileCountHdr in 'SEL' mode; on
     * any exception it returns whatever rows were mapped before the failure, with no error flag.
     */
    public ArrayList<CounterInfo> getCounterInfos(UserInfo user, String date) {
        util.showLogStart("getCounterInfos");
        ArrayList<CounterInfo> counterInfos = new ArrayList<CounterInfo>();
        try {
            String query = "exec dbs.SPMobileCountHdr '0', ?, '0', '', '', ?, 'SEL',  ''";
            PreparedStatement stmt = connect.prepareStatement(query);
            stmt.setString(1, String.valueOf(date));
            stmt.setString(2, String.valueOf(user.getUserRecId()));
            ResultSet rs = stmt.executeQuery();

            // TCCounting and TCDoCount are parsed with Integer.valueOf, so a null or non-numeric
            // value throws and ends the loop through the catch.
            while (rs.next()) {
                counterInfos.add(new CounterInfo(
                        rs.getString("TCRecID"),
                        rs.getString("TCDateID"),
                        rs.getString("TCSectionRecID"),
                        rs.getString("TCDescription"),
                        rs.getString("TCColorID"),
                        Integer.valueOf(rs.getString("TCCounting")),
                        Integer.valueOf(rs.getString("TCDoCount"))
                ));
            }
            stmt.close();
        } catch (Exception ex) {
            util.showLogError("getCounterInfos", ex);
            return counterInfos;
        }
        util.showLogEnd("getCounterInfos");
        return counterInfos;
    }

    /**
     * Inserts a header via SPMobileCountHdr 'INS' with record id '0'; returns true whenever
     * executeUpdate completes, whatever row count it reports, which is only logged.
     */
    public boolean setCounterInfo(CounterInfo info, UserInfo user) {
        util.showLogStart("setCounterInfo");
        try {
            String query = "exec dbs.SPMobileCountHdr '0', ?, ?, ?, ?, ?, 'INS',  ''";
            PreparedStatement stmt = connect.prepareStatement(query);
            stmt.setString(1, String.valueOf(info.getDateID()));
            stmt.setString(2, String.valueOf(info.getSectionRecID()));
            stmt.setString(3, String.valueOf(info.getDescription()));
            stmt.setString(4, String.valueOf(info.getColorID()));
            stmt.setString(5, String.valueOf(user.getUserRecId()));
            int result = stmt.executeUpdate();
            stmt.close();
            util.showLogState("setCounterInfo", "Set query nii urdungiin too: " + result);
        } catch (Exception ex) {
            util.showLogError("setCounterInfo", ex);
            return false;
        }
        util.showLogEnd("setCounterInfo");
        return true;
    }

    /**
     * Deletes a header via 'DEL', passing record id, date, section and description, with the
     * colour slot left empty; true means only that no exception occurred.
     */
    public boolean removeCounterInfo(CounterInfo info, UserInfo user) {
        util.showLogStart("removeCounterInfo");
        try {
            String query = "exec dbs.SPMobileCountHdr ?, ?, ?, ?, '', ?, 'DEL',  ''";
            PreparedStatement stmt = connect.prepareStatement(query);
            stmt.setString(1, String.valueOf(info.getRecID()));
            stmt.setString(2, String.valueOf(info.getDateID()));
            stmt.setString(3, String.valueOf(info.getSectionRecID()));
            stmt.setString(4, String.valueOf(info.getDescription()));
            stmt.setString(5, String.valueOf(user.getUserRecId()));
            int result = stmt.executeUpdate();
            stmt.close();
            util.showLogState("removeCounterInfo", "Delete query nii urdungiin too: " + result);
        } catch (Exception ex) {
            util.showLogError("removeCounterInfo", ex);
            return false;
        }
        util.showLogEnd("removeCounterInfo");
        return true;
    }

    /**
     * Lists items counted under one header via SPMobileCountDtl 'SEL'; a failure returns the rows
     * read so far.
     */
    public ArrayList<CountedProduct> getCountedProductList(CounterInfo counter, UserInfo user) {
        util.showLogStart("getCountedProductList");
        ArrayList<CountedProduct> products = new ArrayList<CountedProduct>();
        try {
            String query = "exec dbs.SPMobileCountDtl '0', ?, '', '0', ?, 'SEL',  ''";
            PreparedStatement stmt = connect.prepareStatement(query);
            stmt.setString(1, String.valueOf(counter.getRecID()));
            stmt.setString(2, String.valueOf(user.getUserRecId()));
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                products.add(new CountedProduct(
                        rs.getString("TCITEMID"),
                        rs.getString("TCITEMNAME"),
                        rs.getString("TCQUANTITY"),
                        rs.getString("TCACTIONDATE")
                ));
            }
            stmt.close();
        } catch (Exception ex) {
            util.showLogError("getCountedProductList", ex);
            return products;
        }
        util.showLogEnd("getCountedProductList");
        return products;
    }

    /**
     * Looks up one item by counter record id and barcode through SPMobileGetItem 'GET'; the last
     * row wins, and null comes back both when nothing matches and on failure, the two told apart
     * by error.
     */
    public ProductInfo getProductInfo(String barcode, CounterInfo counter) {
        util.showLogStart("getProductInfo");
        this.error = "";
        ProductInfo product = null;
        try {
            String query = "exec dbs.SPMobileGetItem ?, ?, 'GET',  ''";
            PreparedStatement stmt = connect.prepareStatement(query);
            stmt.setString(1, String.valueOf(counter.getRecID()));
            stmt.setString(2, String.valueOf(barcode));
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                product = new ProductInfo(
                        rs.getString("TCITEMRECID"),
                        rs.getString("TCITEMID"),
                        rs.getString("TCITEMNAME"),
                        rs.getString("TCPRICE"),
                        rs.getString("TCMEASURERECID"),
                        rs.getString("TCWQUANTITY"),
                        rs.getString("TCC2"),
                        rs.getString("TCCALCULATED")
                );
            }
            stmt.close();
        } catch (Exception ex) {
            util.showLogError("getProductInfo", ex);
            error = ex.getMessage();
            return product;
        }
        util.showLogEnd("getProductInfo");
        return product;
    }
    /**
     * Searches items by barcode across counters ('SEL' with counter '0'), using the nine-argument
     * ProductInfo with an empty calculated value and the section name; returns null on failure but
     * an empty list when nothing matches.
     */
    public ArrayList<ProductInfo> getProductList(String barcode) {
        util.showLogStart("getProductList");
        this.error = "";
        ArrayList<ProductInfo> products = new ArrayList<>();
        try {
            String query = "exec dbs.SPMobileGetItem '0', ?, 'SEL',  ''";
            PreparedStatement stmt = connect.prepareStatement(query);
            stmt.setString(1, String.valueOf(barcode));
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                ProductInfo product = new ProductInfo(
                        rs.getString("TCITEMRECID"),
                        rs.getString("TCITEMID"),
                        rs.getString("TCITEMNAME"),
                        rs.getString("TCPRICE"),
                        rs.getString("TCMEASURERECID"),
                        rs.getString("TCWQUANTITY"),
                        rs.getString("TCC2"),
                        "",
                        rs.getString("TCSECTIONNAME")
                );
                products.add(product);
            }
            stmt.close();
        } catch (Exception ex) {
            util.showLogError("getProductList", ex);
            error = ex.getMessage();
            return null;
        }
        util.showLogEnd("getProductList");
        return products;
    }

    /**
     * Records a counted quantity via SPMobileCountDtl 'INS', binding the counter record id, the
     * barcode, the product's quantity and the user record id; returns false only when an exception
     * is caught.
     */
    public boolean saveProductInfo(CounterInfo info, String barcode, ProductInfo product, UserInfo user) {
        util.showLogStart("saveProductInfo");
        try {
            String query = "exec dbs.SPMobileCountDtl '0', ?, ?, ?, ?, 'INS',  ''";
            PreparedStatement stmt = connect.prepareStatement(query);
            stmt.setString(1, String.valueOf(info.getRecID()));
            stmt.setString(2, String.valueOf(barcode));
            stmt.setString(3, String.valueOf(product.getQUANTITY()));
            stmt.setString(4, String.valueOf(user.getUserRecId()));
            int result = stmt.executeUpdate();
            stmt.close();
            util.showLogState("saveProductInfo", "Set query nii urdungiin too: " + result);
        } catch (Exception ex) {
            util.showLogError("saveProductInfo", ex);
            return false;
        }
        util.showLogEnd("saveProductInfo");
        return true;
    }
}
