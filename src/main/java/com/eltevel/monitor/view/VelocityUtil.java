/*
 * Renders Velocity templates from a directory through one shared static engine. checkInit builds
 * the engine lazily on the first process call, or VelocityService can set it. init loads a
 * properties file and then forces a file resource loader on top of it.
 */
package com.eltevel.monitor.view;

import java.io.FileInputStream;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class VelocityUtil {
	
	  private static final Logger logger = Logger.getLogger(VelocityService.class);

	  private static VelocityEngine __engine = null;

	/**
	 * 初始化Velocity引擎，从文件目录加载模板
	 */
	  public static VelocityEngine init(String configFilepath,String templatePath)
	    {

			// Any failure while reading the file or starting the engine is logged and gives a null
			// return instead of an exception.
			VelocityEngine engine = new VelocityEngine();
	        try
	        {        	
	          Properties prop = new Properties();
	          try (FileInputStream fis=new FileInputStream(configFilepath)) {
	            prop.load(fis);
	          }
	          
	          // These keys are set after loading, so they replace any values the file gives for
	          // them; caching is off and the check interval is 2.
	          prop.put("resource.loader", "file");
	          prop.put("file.resource.loader.description", "Velocity File Resource Loader");
	          prop.put("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
	          prop.put("file.resource.loader.path", templatePath);
	          prop.put("file.resource.loader.cache", "false");
	          prop.put("file.resource.loader.modificationCheckInterval", "2");

	          logger.info(prop);
	          engine.init(prop);
	          return engine;
	        }
	        catch (Exception e) {
	          logger.error("", e);
	        }
	        return null;
	    }
	/**
	 * Creating one replaces the shared static engine with a newly initialised one, which is null
	 * if init failed.
	 */
	class VelocityService
	  {
	    public VelocityService(String configFilepath, String templatePath)
	    {
	      setVelocityEngine(init(configFilepath, templatePath));
	    }

	    public void setVelocityEngine(VelocityEngine engine)
	    {
	      VelocityUtil.__engine = engine;
	    }

	    public VelocityEngine engine()
	    {
	      return VelocityUtil.__engine;
	    }
	  }

	  /**
	   * Synchronized, so concurrent first calls build only one engine; while init keeps returning
	   * null, every call tries again.
	   */
	  private static synchronized void checkInit()
	  {
	    if (__engine != null) return;
	    __engine = init(AppGlobal.APP_CONF_PATH+"/velocity.properties", AppGlobal.VelocityTplPath);
	  }

	  public static String process(String tplPath, VelocityContext context)
	    throws Exception
	  {
	    checkInit();
	    StringWriter sw = new StringWriter();
	    // Overwrites any "app" entry the caller placed in the context.
	    context.put("app",AppGlobal.globalValue);
	    __engine.getTemplate(tplPath).merge(context, sw);
	    return sw.toString();
	  }

	  public static String process(String tplPath, Map data) throws Exception
	  {
	    checkInit();
	    VelocityContext context = new VelocityContext();
	    // Templates see the map as $data, and the context overload also adds $app.
	    context.put("data", data);
	    return process(tplPath, context);
	  }

}
