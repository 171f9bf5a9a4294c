package com.apptimize;

/**
 * Where {@link Environment.RunConfig#execute} runs a task: the SDK's worker or the main thread.
 */
enum ThreadKind {
    WORKER, MAIN
}
