/*
 * Wraps JDBC objects in dynamic proxies so that execute, executeQuery and executeUpdate calls
 * print their SQL and elapsed milliseconds through JavaUtil.debugPrint. A proxied Connection hands
 * back proxied statements. When a prepareStatement or prepareCall call returns a
 * PreparedStatement, its SQL is stored in a shared weak map keyed by the real statement, and a
 * later execute call with no arguments on that statement reads it back. Every call is also passed
 * on to the wrapped object.
 */
package com.eltevel.monitor.dbproxy;

import com.eltevel.utils.lang.JavaUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Proxy that logs the SQL and execution time of JDBC queries.
 * 
 * 
 */
public class JDBCProxy implements InvocationHandler {
    //~ Static fields/initializers 

    private static final int ARGS_SQL_STATEMENT = 0;

    // weakReference to prevent mem leak, key 为 statement 本身
    private static Map statementsMap = Collections.synchronizedMap(new WeakHashMap());

    //~ Instance variables 

    private Object monitoredObj;
    

    //~ Constructors

    public JDBCProxy(Object obj) {
        monitoredObj = obj;
    }

    //~ Methods 
    
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Monitor monitor = null;
        boolean executingQuery = isExecuteQueryMethod(method.getName());

        try {
            if (executingQuery) {
            	JavaUtil.debugPrint("startTime:"+System.currentTimeMillis());
            	
                monitor = new Monitor();

                if (isStatementObject(args)) {
                    monitor.setSql(getSQL(args[ARGS_SQL_STATEMENT]));
                } else {
                    // With no SQL argument this is a prepared statement's execute, and
                    // monitoredObj is the real statement that was used as the map key when it was
                    // created.
                    String sql = (String) statementsMap.get(monitoredObj);
                    monitor.setSql(sql);
                }
            }

            Object returnValue;
            try {
                returnValue = method.invoke(monitoredObj, args);
            } catch (InvocationTargetException e) {
                // 调用者拿到原来的 SQLException
                throw e.getTargetException();
            }
            if (returnsPreparedStatement(method.getName()) && returnValue instanceof PreparedStatement) {
                String actualSQL = getSQL(args[ARGS_SQL_STATEMENT]);
                statementsMap.put(returnValue, actualSQL);
                JDBCProxy jproxy = new JDBCProxy(returnValue);
                // The proxy implements the declared return type, so a prepareCall result still
                // exposes CallableStatement methods.
                return Proxy.newProxyInstance(returnValue.getClass().getClassLoader(),
                        new Class[]{method.getReturnType()}, jproxy);
            }

            if (returnValue instanceof Statement) {
                JDBCProxy jproxy = new JDBCProxy(returnValue);
                // Plain statements get a proxy implementing only Statement, so their execute calls
                // carry the SQL as an argument and are timed.
                return Proxy.newProxyInstance(returnValue.getClass().getClassLoader(),
                        new Class[]{Statement.class}, jproxy);
            }

            if (returnValue instanceof Connection) {
                JDBCProxy jproxy = new JDBCProxy(returnValue);
                return Proxy.newProxyInstance(returnValue.getClass().getClassLoader(),
                        new Class[]{Connection.class}, jproxy);
            }

            return returnValue;
        } finally {
            // Elapsed time runs from Monitor construction, just before the real call, to this
            // point, so a failing call is timed too.
            if (monitor != null && executingQuery) {
            	JavaUtil.debugPrint("endTime:"+System.currentTimeMillis());
            	JavaUtil.debugPrint("sql:"+monitor.sql+"|time cost:"+(System.currentTimeMillis()-monitor.startTime));
            	
            }
        }
    }

    private boolean isExecuteQueryMethod(String methodName) {
        return "executeQuery".equals(methodName) || "executeUpdate".equals(methodName) ||
            "execute".equals(methodName);
    }

    /**
     * True for any non-empty argument list, such as execute(sql) or execute(sql, flags), whose
     * first element is taken as the SQL.
     */
    private boolean isStatementObject(Object[] args) {
        return (args != null) && (args.length >= 1);
    }

    private String getSQL(Object sql) {
        return (sql == null) ? "null sql" : sql.toString();
    }

    private boolean returnsPreparedStatement(String methodName) {
        return "prepareStatement".equals(methodName) || "prepareCall".equals(methodName);
    }

  

    private class Monitor {
        public long startTime = System.currentTimeMillis();
        public String sql;

        public void setSql(String sq) {
            sql = sq;
        }
    }
}
