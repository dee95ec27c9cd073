/*
 * Background producer thread that keeps a FIFO queue of test lines topped up toward 5000 entries
 * every half second, so that making test data does not slow the code being measured. Worker
 * threads take lines through the synchronized getData until setStop ends the loop.
 */
package com.eltevel.monitor.speedtest;

import java.util.LinkedList;
import java.util.Random;

/*测试数据载体,将数据要作为线程不断的读取，如果不这样的话,数据的读取会影响本来的速度测试*/
public class SpeedTestDataSource extends Thread{
	
	final int maxSeqSize=5000;
	
	private volatile boolean isRun=false;
	
	LinkedList<String> queue=new LinkedList<String>();
	
	/**
	 * Returns null at once when the queue is empty; it does not wait for the producer.
	 */
	public synchronized String getData(){
		
		if(queue.size()>0){
		  return	queue.removeFirst();
		}
		
		return null;
	}
	
	public synchronized void setStop(){
		
		isRun=false;
	}
	
	public void run(){
		isRun=true;
		
		while(isRun){
			// Only the shortfall is generated: with 4200 lines queued, 800 new lines are added
			// this cycle.
			int needAddCount=maxSeqSize-queue.size();
			
			this.checkPutData(needAddCount);
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
		}
		
	}
	
	synchronized void add(String lineStr){
		queue.addLast(lineStr);
	}
	
	/**
	 * 检查并放数据，这个需要根据实际情况重写这个放数据的方法
	 * 这里demo，只是随机放一些数据,真实情况是，有些得到形成批量
	 * 可以批量写入
	 * @param needAddCount
	 */
	public void checkPutData(int needAddCount){
		for(int i=0;i<needAddCount;i++){
			Random rnd=new Random();
			
			//请根据实际情况修改这个随机的测试数据
			String lineStr="line "+rnd.nextInt(100);
			this.add(lineStr);
		}
	}
	

}
