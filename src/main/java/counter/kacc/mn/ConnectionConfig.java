/*
 * Holds the server address, database name and a code string for a connection. The address and
 * database can be changed later, but the code is fixed at construction because it has no setter.
 */
package counter.kacc.mn;

public class ConnectionConfig {
	private String ipAddress;
	private String databaseName;
	private String code;
	public ConnectionConfig(String ip,String database,String codeText){
		ipAddress=ip;
		databaseName=database;
		code=codeText;
	}
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getDatabaseName(){
		return databaseName;
	}
	public String getCode(){
		return code;
	}
	public String getIpAddress(){
		return ipAddress;
	}

}
