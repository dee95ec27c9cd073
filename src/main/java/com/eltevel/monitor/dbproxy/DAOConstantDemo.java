/*
 * Shows the pattern of static ConstantCreator pools, with a SQL constant bound to its id at class
 * load, here id 0.
 */
package com.eltevel.monitor.dbproxy;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DAO 常量demo用法
 * 
 */
public class DAOConstantDemo {
	static ConstantCreator<String> sqlCons = new ConstantCreator<String>(1000);
	static ConstantCreator<JdbcTemplate> tplCons = new ConstantCreator<JdbcTemplate>(5);
	
	static final int TEST_SELECT = sqlCons.addConstant("select * from tbl_test");
}
