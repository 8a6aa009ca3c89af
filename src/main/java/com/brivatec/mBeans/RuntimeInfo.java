/*
 * Builds human-readable reports on the running JVM from the platform management beans: uptime, CPU
 * and compile time, threads, heap, class loading and host memory. The beans are fetched once in
 * the constructor and read fresh on each call. getRuntimeInfo refills one shared StringBuffer,
 * which listAgentThreads also appends to, so a report is only valid if one call runs at a time.
 * The static formatters turn milliseconds or nanoseconds into seconds, minutes, hours and days.
 */
package com.brivatec.mBeans;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class RuntimeInfo {
	DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	DecimalFormat df = new DecimalFormat("0.##");  
	MemoryMXBean memory;
	ThreadMXBean threads;
	RuntimeMXBean runtime;
	OperatingSystemMXBean opSys;
	ClassLoadingMXBean classLoading;
	com.sun.management.OperatingSystemMXBean sunOpSys;

	StringBuffer buff = new StringBuffer();

	/**
	 * Millisecond units for formatTime; DAY is 24 hours, or 86,400,000 ms.
	 */
	static final long SECOND = 1000;
	static final long MINUTE = 60000;
	static final long HOUR =   3600000;
	static final long DAY =    86400000;

	public RuntimeInfo(){
		df.setGroupingSize(3);  
		df.setGroupingUsed(true);  
		
		memory = ManagementFactory.getMemoryMXBean();
		threads = ManagementFactory.getThreadMXBean();
		runtime = ManagementFactory.getRuntimeMXBean();
		opSys = ManagementFactory.getOperatingSystemMXBean();
		classLoading = ManagementFactory.getClassLoadingMXBean();
		// The cast requires the JVM to supply the com.sun extension of the OS bean, which adds the
		// physical memory, virtual memory and process CPU readings; without it a
		// ClassCastException is thrown.
		sunOpSys = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
	}

	public String getRuntimeInfo() {
		// Clears the text of the previous call so reports do not pile up.
		buff.setLength(0);
		buff.append("Started: ").append(sdf.format(runtime.getStartTime()));
		buff.append("\nUptime: ").append(formatTime(runtime.getUptime()));
		buff.append("\nProcess CPU time: ").append(formatNanoTime(sunOpSys.getProcessCpuTime()));
		buff.append("\nTotal compile time: ").append(formatTime(ManagementFactory.getCompilationMXBean().getTotalCompilationTime()));		  
		buff.append("\n\nThreads ");
		buff.append("\nLive threads: ").append(threads.getThreadCount());
		buff.append("\nPeak: ").append(threads.getPeakThreadCount());
		buff.append("\nDaemon threads: ").append(threads.getDaemonThreadCount());
		buff.append("\nTotal started: ").append(threads.getTotalStartedThreadCount());
		// Appends straight to buff, so it must run here to place agent threads under the Threads
		// section.
		listAgentThreads();

		buff.append("\n\nMemory ");
		buff.append("\nCurrent heap size: ").append(formatKBytes(memory.getHeapMemoryUsage().getUsed()));
		buff.append("\nMaximum heap size: ").append(formatKBytes(memory.getHeapMemoryUsage().getMax()));
		// Percentage of max heap in use, e.g. 256 MB used of 1024 MB gives 25%.
		buff.append("  Used: ").append(df.format(((float)memory.getHeapMemoryUsage().getUsed()/(float)memory.getHeapMemoryUsage().getMax())*100)).append('%');
		buff.append("\nCommitted memory: ").append(formatKBytes(memory.getHeapMemoryUsage().getCommitted()));
		buff.append("\nObjects pending for finalization: ").append(memory.getObjectPendingFinalizationCount());

		buff.append("\n\nClass Loading ");
		buff.append("\nCurrent classes loaded: ").append(df.format(classLoading.getLoadedClassCount()));
		buff.append("\nTotal classes loaded: ").append(df.format(classLoading.getTotalLoadedClassCount()));
		buff.append("\nTotal classes unloaded: ").append(df.format(classLoading.getUnloadedClassCount()));

		buff.append("\n\nOperating System & JVM ");
		buff.append("\nTotal physical memory: ").append(formatKBytes(sunOpSys.getTotalPhysicalMemorySize()));
		buff.append("\nFree physical memory: ").append(formatKBytes(sunOpSys.getFreePhysicalMemorySize()));
		buff.append("\nCommitted virtual memory: ").append(formatKBytes(sunOpSys.getCommittedVirtualMemorySize()));
		buff.append("\nArhitecture: ").append(opSys.getArch());
		buff.append("\nNumber of processors: ").append(opSys.getAvailableProcessors());
		buff.append("\nOperating System: ").append(opSys.getName()).append(' ').append(opSys.getVersion());
		buff.append("\nVirtual Machine: ").append(runtime.getVmName()).append(' ').append(runtime.getVmVersion());

		return buff.toString();
	}

	private void listAgentThreads() {
		// Only threads whose name contains "agent", case-insensitively, are listed with their
		// state and CPU time.
		for(long threadId : threads.getAllThreadIds()) {
			ThreadInfo ti = threads.getThreadInfo(threadId);
			// ti is null when the thread has terminated since the ids were read
			if (ti != null && ti.getThreadName().toLowerCase().contains("agent")) {
				buff.append('\n').append(ti.getThreadName()).append(' ')
				.append(ti.getThreadState()).append(" cpu: ").append(formatNanoTime(threads.getThreadCpuTime(threadId)));
			}
		}			
	}

	static String formatTime(long t) {
		String str;
		// Under one minute shows seconds with three decimals, e.g. 1500 ms gives "1.500 seconds".
		if (t < MINUTE) {
			//seconds
			str = String.format("%.3f", ((double)t/SECOND)) + " seconds";
		}
		else {
			//calculate days,hours,minutes
			long r = 0;
			long days, hours, minutes;
			r = t;

			// Peels off whole days, then hours, then minutes, and drops leftover seconds; e.g.
			// 90,061,000 ms gives 1 day with 3,661,000 left, 1 hour with 61,000 left, 1 minute, so
			// "1 days 1 hours 1 minutes".
			days = r/DAY;
			r %= DAY;
			hours = r/HOUR;
			r %= HOUR;
			minutes = r/MINUTE;

			if (t >= DAY)
				str = days + " days " + hours + " hours " + minutes + " minutes"; 
			else {
				if (t >= HOUR)
					str = hours + " hours " + minutes + " minutes"; 
				else
					str = minutes + " minutes";
			}					
		}

		return str;
	}

	static String formatNanoTime(long t) {
		// Nanoseconds to milliseconds by integer division, dropping the sub-millisecond part.
		return formatTime(t/1000000);
	}

	String formatKBytes(long bytes) {
		// Integer division truncates to whole kilobytes before grouping, e.g. 1,536,000 bytes
		// gives "1,500 kbytes".
		return df.format(bytes/1024) + " kbytes";
	}

	public String checkMemory() {
		return null;
	}
	
	
	public String getSummary(){
		// Unlike getRuntimeInfo, the heap size here is raw bytes rather than kbytes, and no buffer
		// is shared.
		return "Runtime Info - Current Heap Size: " + df.format(memory.getHeapMemoryUsage().getUsed()) + "  Used: "
       		+ df.format(((float)memory.getHeapMemoryUsage().getUsed()/(float)memory.getHeapMemoryUsage().getMax())*100) + "%" 
       		+ "  Live Threads: "+ threads.getThreadCount();
	}
}
