/*
 * Runs a load test by splitting a total execution count across a group of worker threads. Each
 * worker takes one line from the shared data source per iteration and hands it to the test action.
 * Each worker adds itself to a synchronized set when it is constructed and removes itself when it
 * finishes. The caller polls that set every half second until it is empty, then prints and returns
 * the timing mark.
 */
package com.eltevel.monitor.speedtest;

import com.eltevel.utils.lang.JavaUtil;
import com.eltevel.utils.lang.SpeedMark;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 测试一个代码的速度 工具 
 * 可以用多线程模拟高并发
 *
 */
public class SpeedTestUtil {
	private static Logger logger=Logger.getLogger(SpeedTestUtil.class);
	
	
	/**
	 * 测试的主线程，具体的测试通过SpeedTestAct接口实现
	 * @param testName 测试的名称
	 * @param source 测试数据源
	 * @param act 测试主体接口
	 * @param threadCount 测试的线程数量
	 * @param executeCount 总执行次数,平均分配到各个线程
	 * @return
	 * @throws Exception
	 */
	public static SpeedMark runTest(String testName,
			SpeedTestDataSource source,
			SpeedTestAct act,
			int threadCount,
			int executeCount)
			throws Exception{
		
		ThreadGroup group=new ThreadGroup(testName);
		// threadCount must be positive, or this division throws ArithmeticException. Example:
		// executeCount 10 over 3 threads gives 3 each with remainder 1.
		int perThreadTimes=executeCount/threadCount;
		int residualTimes=executeCount%threadCount;
		SpeedMark sm=new SpeedMark();
		// Completion tracking shared by every worker; an empty set means all workers have ended,
		// normally or by exception.
		final Set threadSet=Collections.synchronizedSet(new HashSet());
		for(int t=0;t<threadCount;t++){
			TestThread thread=new TestThread(group,threadSet,testName+"_"+t);

			// The remainder goes one extra run at a time to the lowest-numbered threads: with 10
			// over 3, thread 0 runs 4 and threads 1 and 2 run 3, totalling 10.
			if(t<residualTimes){
				thread.exeTimes=perThreadTimes+1; //前几个线程分配多分一点任务
			}else{
				thread.exeTimes=perThreadTimes;
			}
			
			thread.testName=testName;
			thread.source=source;
			thread.act=act;
			
			thread.start();
		}
		
		// The full requested count is recorded up front, before the workers finish, so the mark
		// reports the planned total.
		sm.addCount(executeCount);
		
		//等待半秒钟,保证所有线程都开始了测试状态
		Thread.sleep(500);
		
		//定时检查测试是否完成,可根据实际情况修改这里
		while(true){
			if(threadSet.size()==0){
				break;
			}
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		JavaUtil.debugPrint(sm.setStopAndGetInfo());
		return sm;
	}
	
	/**
	 * 测试线程 
	 *  
	 */
	public static class TestThread extends Thread{
		private Set threadSet;
		private String testName;
		private SpeedTestDataSource source;
		private SpeedTestAct act;
		
		TestThread(ThreadGroup group,Set threadSet,String name){
			super(group,name);
			// Registering in the constructor, before start, keeps the polling loop from seeing an
			// empty set before any worker has run.
			threadSet.add(this); //线程执行完成后会从threadSet中移除
			this.threadSet=threadSet;
			
		}
		private int exeTimes=0;
		public void run(){
			try{
				logger.info(""+this.getName()+" exeTimes:"+this.exeTimes );
				for(int i=0;i<exeTimes;i++){
					String lineStr = null;
					// With no data source, the action is called with null on every iteration.
					if(source!=null){
						lineStr=source.getData();
					}
					act.doAct(lineStr);
					
					// Progress is printed at i = 0, 500, 1000 and so on.
					if(i%500==0){
						JavaUtil.debugPrint(testName+" "+i);
					}
				}
				logger.info(""+this.getName()+" complete exeTimes:"+this.exeTimes );
			}finally{
				// Done in finally so a failing action still lets runTest's loop end.
				threadSet.remove(this); 
			}
			
		}	
	}


}
