/*
 * Checks a web page once and runs a restart script when the page lacks an expected word or the
 * fetch throws, at most a set number of times per day. main parses the options, doCheck fetches
 * and tests the page, and checkTryRestart reads and increments a per-month counter file before
 * calling restartTomcat. With act=testRestart the script runs at once, with no page check.
 */
package com.eltevel.monitor.tool;

import com.eltevel.utils.lang.CommandLineUtil;
import com.eltevel.utils.lang.HttpClient;
import com.eltevel.utils.lang.JavaUtil;
import com.eltevel.utils.lang.Log4jConfig;
import com.eltevel.utils.lang.PropertyUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

public class WebSrvCheck {
  private static Logger logger = Logger.getLogger(WebSrvCheck.class);
  static void printHelp(){
    System.out.println("WebSrvCheck:check web server is run ok status.");
    System.out.println("--checkUrl http://checkUrl");
    System.out.println("--successWord success(defalut)");
    System.out.println("--retartTimes 5(defalut)");
    System.out.println("--act testRestart(test restart script)");
  }

  static String configFilepath = "WebSrvCheck.conf";

  /**
   * The month picks the counter file and the day of month is the key inside it, so the restart
   * count starts over each day.
   */
  static SimpleDateFormat monSdf = new SimpleDateFormat("yyyy-MM");
  static SimpleDateFormat daySdf = new SimpleDateFormat("dd");

  static void restartTomcat() throws Exception{
    String home = System.getenv("HOME");
    String cmd = "python "+home+"/program/tomcat.py quietRestart";
    logger.info("execute:"+cmd);
    String res = JavaUtil.Exec(cmd);
    logger.info("cmdRes:"+res);
  }

  static void checkTryRestart(int retartTimes) throws Exception{
    logger.info("checkTryRestart ... ");
    Date now = new Date();
    String filepath = configFilepath +"."+monSdf.format(now);
    File f =  new File(filepath);
    Properties prop = new Properties();
    if(f.exists()){
      prop = PropertyUtil.loadFromFile(filepath);
    }
    String day = daySdf.format(now);
    String strAlreadyRestartTimes = prop.getProperty(day);
    int alreadyRestartTimes = 0;
    if(strAlreadyRestartTimes != null)
      alreadyRestartTimes =
          Integer.parseInt(strAlreadyRestartTimes);
    // With the default limit of 5, a day whose entry already reads 5 only logs and returns.
    if(alreadyRestartTimes >= retartTimes){
      logger.info("reach the daily max restartTimes("+retartTimes+")");
      return;
    }
    // The new count is saved before the restart runs, so a restart that throws still uses up one
    // of the day's attempts.
    alreadyRestartTimes++;
    prop.put(day,Integer.toString(alreadyRestartTimes));
    PropertyUtil.saveToFile(prop,filepath);
    logger.info("try to restart tomcat ... ");
    restartTomcat();
  }

  static void doCheck(String url,String successWord,int retartTimes) throws Exception{
    HttpClient client = new HttpClient();
    try{
      client.setUrl(url);
      String content =  client.get();
      logger.info(content);
      // Any occurrence of the word anywhere in the body counts as healthy; otherwise a restart is
      // attempted.
      if(content.indexOf(successWord) >= 0)
        return;
      checkTryRestart(retartTimes);
    }catch (Exception ex){
      logger.error("",ex);
      checkTryRestart(retartTimes);
    }
  }

  public static void main(String[] args) {
    Properties prop = CommandLineUtil.parseCommandParam(args);
    String checkUrl = prop.getProperty("checkUrl");
    String act = prop.getProperty("act");
    Log4jConfig.LogAlltoConsole();
    try{
      if("testRestart".equals(act)){
        restartTomcat();
        return;
      }
      if(checkUrl == null){
        printHelp();
        return;
      }
      String successWord = CommandLineUtil.getParam(
          prop,"successWord","success");
      String retartTimes =CommandLineUtil.getParam(
          prop,"retartTimes","5");
      logger.info("checkUrl:"+checkUrl);
      logger.info("successWord:"+successWord);
      // A non-numeric retartTimes throws here, before any fetch, and main's catch only logs it.
      doCheck(checkUrl,successWord,Integer.parseInt(retartTimes));
    }catch (Exception ex){
      logger.error("",ex);
    }
  }
}
