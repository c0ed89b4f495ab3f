/*
 * Fixed-size worker pool looked up by name: getInstance returns one shared pool of five threads
 * per name. execute appends tasks to a FIFO queue that all workers wait on. Each worker loops
 * forever, taking the oldest task under the queue lock and running it outside the lock, so other
 * workers can dequeue in the meantime.
 */
package com.zalvilix.lib.core;

import java.util.HashMap;
import java.util.LinkedList;

public class ThreadPool
{
	private static final int THREADCOUNT = 5;
	private final LinkedList<Runnable> queneThread;
	private final PoolWorker[] threadsPoolWorker;
	private static HashMap<String, ThreadPool> instanceMap = new HashMap<String, ThreadPool>();
	
	/**
	 * 获取线程池对象
	 * @param objFlag
	 * @return
	 */
	public static ThreadPool getInstance(String objFlag)
	{
		ThreadPool ret = null;
		synchronized(ThreadPool.class)
		{
			ret = instanceMap.get(objFlag);
			if (ret == null)
			{
				ret = new ThreadPool(THREADCOUNT);
				instanceMap.put(objFlag, ret);
			}
		}
		return ret;
	}
	
	public ThreadPool(int count)
	{
		this.queneThread = new LinkedList<Runnable>();
		threadsPoolWorker = new PoolWorker[count];
		
		for (int i = 0; i < count; i++)
		{
			threadsPoolWorker[i] = new PoolWorker();
			threadsPoolWorker[i].start();
		}
	}
	
	public void execute(Runnable r)
	{
		synchronized (queneThread)
		{
			queneThread.addLast(r);
			queneThread.notifyAll();
		}
	}
	
	public void clear()
	{
		synchronized (queneThread)
		{
			try
			{
				int i = 0;
				while (i < threadsPoolWorker.length)
				{
					threadsPoolWorker[i].interrupt();
					i++;
				}

				queneThread.clear();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	private class PoolWorker extends Thread
	{
		@Override
		public void run()
		{
			Runnable r;
			while (true)
			{
				synchronized (queneThread)
				{
					// The condition is re-checked after every wake-up because notifyAll wakes all
					// workers for a single task. An InterruptedException from clear() is caught
					// here, and the worker goes back to waiting.
					while (queneThread.isEmpty())
					{
						try
						{
							queneThread.wait();
						}
						catch (InterruptedException ignored)
						{
						}
					}
	
					r = (Runnable)queneThread.removeFirst();
				}
	
				// Only RuntimeException is caught, so a task that fails this way does not end the
				// worker thread.
				try
				{
					r.run();
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
