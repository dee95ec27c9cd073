/*
 * A servlet context listener that sets up the application globals when the web app starts and
 * tears them down when it stops. Every step catches its own exceptions and prints them to stderr,
 * so a failing step never stops the others.
 */
package com.eltevel.monitor.view;

import java.io.IOException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class GlobalListener implements ServletContextListener
{
    public void contextDestroyed(ServletContextEvent evt)
    {
        try {
			AppGlobalUtil.destroySystemOutFile();
		} catch (IOException e1) {
			e1.printStackTrace(System.err);
		}
        // This is a separate try, so AppGlobal.finish still runs when closing the system-out file
        // fails.
        try
        {
            AppGlobal.finish();
        }
        catch(Exception ex)
        {
            ex.printStackTrace(System.err);
        }

    }
    
    public void contextInitialized(ServletContextEvent evt)
    {
    
    	try
        {
    		// The template path is assigned before AppGlobal.init runs, and both come from real
    		// paths under WEB-INF.
    		AppGlobal.VelocityTplPath=evt.getServletContext().getRealPath("WEB-INF/tpl");
            AppGlobal.init(evt.getServletContext().getRealPath(	"WEB-INF"));
        }
        catch(Exception ex)
        {
            ex.printStackTrace(System.err);
        }
    }

    
}
