/*
 * Formats java.util.logging records as text: a timestamp with milliseconds, the level name, the
 * thread name in brackets and the formatted message on one line, followed by the stack trace when
 * the record carries a Throwable.
 */
package com.selnolin.x3.server.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes one log record per line: date and time, level, thread and message, followed by the
 * stack trace of a logged exception.
 */
public class SelnolinLogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		StringBuilder line = new StringBuilder();
		// SimpleDateFormat is not thread-safe, so a new instance for each record keeps format
		// usable from several threads.
		line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())));
		line.append(' ').append(record.getLevel().getName());
		// The thread named is the one running format, not a thread stored in the record.
		line.append(" [").append(Thread.currentThread().getName()).append("] ");
		line.append(formatMessage(record)).append(System.lineSeparator());
		if (record.getThrown() != null) {
			StringWriter trace = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(trace));
			line.append(trace);
		}
		return line.toString();
	}
}
