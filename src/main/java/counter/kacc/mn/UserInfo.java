package counter.kacc.mn;

/**
 * Plain holder for four user strings. The constructor and setters store values exactly as given,
 * with no checks, so null or empty values are kept and returned unchanged by the getters.
 */
public class UserInfo {

    private String TCUSERID;//Потчийн код
    private String TCUSERRECID;//Менежерийн код
    private String TCUSERPASSWORD;//Потчийн нүүц үг
    private String TCLOCATIONRECID;//Байршлын код
    public UserInfo(String userId, String userRecId, String password, String location) {
        TCUSERID=userId;
        TCUSERRECID=userRecId;
        TCUSERPASSWORD=password;
        TCLOCATIONRECID=location;
    }

    //Потчийн код

    public String getUserId() {
        return TCUSERID;
    }

    //Менежерийн код
    public String getUserRecId() {
        return TCUSERRECID;
    }
    //Потчийн нууц үг
    public String getPassword() {
        return TCUSERPASSWORD;
    }
    //Байршлын код
    public String getLocation() {
        return TCLOCATIONRECID;
    }
    //Потчийн код
    public void setUserId(String userID) {
        TCUSERID=userID;
    }

    //Менежерийн код
    public void setUserRecId(String userRecId) {
        TCUSERRECID=userRecId;
    }
    //Потчийн нууц үг
    public void setPassword(String userPassword) {
        TCUSERPASSWORD=userPassword;
    }
    //Байршлын код
    public void setLocation(String location) {
        TCLOCATIONRECID=location;
    }
}
