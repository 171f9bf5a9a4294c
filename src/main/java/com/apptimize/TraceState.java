/*
 * Mutable holder for an entry, a timestamp and a label, tied to one Tracer.
 */
package com.apptimize;

class TraceState {
	Entry entry;
	long timestamp;
	final Tracer tracer;
	String label;

	private TraceState(Tracer tracer) {
		this.tracer = tracer;
	}

	TraceState(Tracer tracer, CloseStreamsTask task) {
		this(tracer);
	}
}
