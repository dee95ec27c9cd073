/*
 * Command-line maintenance tool that takes --db and --act, opens the data source of that name from
 * jdbc.properties, and performs one action. executeSql runs each statement in sql.txt as a query
 * and prints the rows. dbStat prints each table's row count and data size from the table status
 * listing, plus a total. main sets up console logging, dispatches on the action and then exits the
 * process.
 */
package com.eltevel.monitor.tool;

import com.eltevel.monitor.view.AppGlobalUtil;
import com.eltevel.utils.lang.CommandLineUtil;
import com.eltevel.utils.lang.FileLineReader;
import com.eltevel.utils.lang.JavaUtil;
import com.eltevel.utils.lang.Log4jConfig;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * db 维护工具
 * 
 */
public class DBMaintaince {
	
	static void printHelp(){
		
		StringBuilder buf=new StringBuilder();
		buf.append("DBMaintaince is a tool for db maintaince \n");
		buf.append("--db dbname :define the data source.it is define in jdbc.properties \n");
		buf.append("--act executeSql :exe sql ，sqls are in sql.txt \n");
		buf.append("--act dbStat :stat db base info\n");
		
		System.out.println(buf.toString());
		
	}

	/**
	 * Relative path, resolved against the working directory; both actions read the data source
	 * from here.
	 */
	static String jdbcConfigPath="jdbc.properties";
	public DBMaintaince() {
	}
	
	private static void executeSql(String db) throws IOException,PropertyVetoException{
		
		DataSource ds=AppGlobalUtil.getDataSource(jdbcConfigPath, db);
		JdbcTemplate jdbcTmpl=new JdbcTemplate(ds);
		
		FileLineReader fr=new FileLineReader("sql.txt");
		while(true){
			String line=fr.ReadLine();
			if(line==null){
				break;
			}
			
			line=line.trim();
			// Blank lines and lines starting with # are skipped. Each other line is one complete
			// statement, because statements never span lines.
			if(line.length()>0 && !line.startsWith("#")){
				JavaUtil.debugPrint(line);
				// queryForList is used for every line, so each statement is expected to return a
				// result set.
				List list=jdbcTmpl.queryForList(line);
				JavaUtil.debugPrint(list);
			}
		}
		
	}
	
	private static void dbStat(String db) throws Exception{
		DataSource ds=AppGlobalUtil.getDataSource(jdbcConfigPath, db);
		JdbcTemplate jdbcTmpl=new JdbcTemplate(ds);
		
		String sql="SHOW TABLE STATUS";
		
		SqlRowSet srs=jdbcTmpl.queryForRowSet(sql);
		
		JavaUtil.debugPrint("...aaaa ");
		// Prints the column names of the status result before the table rows.
		String [] names = srs.getMetaData().getColumnNames();
		for(int i=0; i<names.length; i++){
			JavaUtil.debugPrint(names[i]);
		}
		
		long total_size=0;
		System.out.println("tableName\tRowCount\tSize");
		while(srs.next()){
			String tableName = srs.getString("Name");
			String Rows = srs.getString("Rows");
			// The result must contain Name, Rows and Data_length columns, or these lookups fail.
			long Data_length = srs.getLong("Data_length");
			total_size+=Data_length;
			
			StringBuilder buf = new StringBuilder();
			buf.append(tableName).append("\t").append(Rows).append("\t");
			// Integer division by 1000: 2,500,000 bytes prints as 2500K.
			buf.append(Data_length/1000).append("K");
			
			System.out.println(buf.toString());
			
		}
		
		StringBuilder buf = new StringBuilder();
		buf.append("totalSize:");
		// Divides by 1000 twice with truncation: a total of 2,500,000 bytes prints as 2M, and
		// anything under 1,000,000 prints as 0M.
		buf.append(total_size/1000/1000).append("M");
		System.out.println(buf.toString());
		
	}

	public static void main(String[] args) {
		Properties prop=CommandLineUtil.parseCommandParam(args);
		String act=CommandLineUtil.getParam(prop,"act");
		String db=CommandLineUtil.getParam(prop,"db");
		
		
		// Both parameters are required; with either one missing, main prints help and returns
		// without exiting explicitly.
		if(act==null || db==null){
			JavaUtil.debugPrint("error act param and db param all can not null");
			printHelp();
			return;
		}
		
		try{
			
			Log4jConfig.LogAlltoConsole();
			
			// An act other than these two does nothing and falls through to exit.
			if("executeSql".equals(act)){
				executeSql(db);
			}else if("dbStat".equals(act)){
				dbStat(db);
			}
		
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// Reached after success or after a caught failure alike, so the exit status is 0 either
		// way.
		System.exit(0);
	}

}
