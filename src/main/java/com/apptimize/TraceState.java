package com.apptimize;

class TraceState {
	Entry entry;
	long timestamp;
	final Tracer outer;
	String label;

	private TraceState(Tracer tracer) {
		this.outer = tracer;
	}

	TraceState(Tracer tracer, CloseStreamsTask task) {
		this(tracer);
	}
}
