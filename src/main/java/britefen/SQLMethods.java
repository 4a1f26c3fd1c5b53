/*
 * Reads and writes the link between a player name and a TeamSpeak UUID in the tables McTsDaten and
 * TsActionPoints. SQL failures are printed or swallowed rather than thrown, so callers cannot tell
 * a failed write from a successful one.
 */
package britefen;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.entity.Player;

public class SQLMethods {

	public static void SQLNewupdate(Player p, final String oldUuid, final String newUuid) {
		
		try {
			Connection conn = SQL.sqlconnecting();
			// Order matters: the old identity's row is reset first, so when oldUuid equals newUuid
			// the second update marks it verified again and the net result equals SQLUpdate.
			String sqlQuery3 = "UPDATE TsActionPoints SET mcname='name',verified='false' WHERE UUID=?;";
			String sqlQuery1 = "UPDATE TsActionPoints SET mcname=?,verified='true' WHERE UUID=?;";
			String sqlQuery2 = "UPDATE McTsDaten SET UUID=?,verified='true' WHERE Player=?;";

			PreparedStatement s3 = conn.prepareStatement(sqlQuery3);
			s3.setString(1, oldUuid);
			s3.execute();
			s3.close();
			PreparedStatement s1 = conn.prepareStatement(sqlQuery1);
			s1.setString(1, p.getName());
			s1.setString(2, newUuid);
			s1.execute();
			s1.close();
			PreparedStatement s2 = conn.prepareStatement(sqlQuery2);
			s2.setString(1, newUuid);
			s2.setString(2, p.getName());
			s2.execute();
			s2.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static String SQLSelect(Player p){
		String uuid1 = null;
		try {
			String sqlQuerys = "select UUID from McTsDaten where Player=?;";
			PreparedStatement s = SQL.sqlconnecting().prepareStatement(sqlQuerys);
			s.setString(1, p.getName());
			ResultSet resultSet1 = s.executeQuery();
			// With no matching row next() returns false and getString throws, so the method prints
			// the trace and returns null.
			resultSet1.next();	
			uuid1 = resultSet1.getString(1);
			resultSet1.close();
			s.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return uuid1;
	}
	
	public static void SQLUpdate(Player p, final String uuid){
		try {
			Connection conn = SQL.sqlconnecting();
			// Both tables are updated, but TsActionPoints only changes if the client's join
			// already inserted a row for that UUID.
			String sqlQuery1 = "UPDATE TsActionPoints SET mcname=?,verified='true' WHERE UUID=?;";
			String sqlQuery2 = "UPDATE McTsDaten SET UUID=?,verified='true' WHERE Player=?;";
			PreparedStatement s1 = conn.prepareStatement(sqlQuery1);
			s1.setString(1, p.getName());
			s1.setString(2, uuid);
			s1.execute();
			s1.close();
			PreparedStatement s2 = conn.prepareStatement(sqlQuery2);
			s2.setString(1, uuid);
			s2.setString(2, p.getName());
			s2.execute();
			s2.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static String SQLInfo(Player p){
		String uuid = null;
		try {
			String sqlQuery = "select UUID from McTsDaten where Player=?;";
			PreparedStatement s = SQL.sqlconnecting().prepareStatement(sqlQuery);
			s.setString(1, p.getName());
			ResultSet resultSet = s.executeQuery();
			resultSet.next();
			uuid = resultSet.getString(1);
			resultSet.close();
			s.close();
		} catch (Exception e) {}
		return uuid;
	}
}
