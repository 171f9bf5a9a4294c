package com.apptimize;

/**
 * States of the dashboard connection's {@link StateMachine}.
 */
enum State {
    IDLE, STARTING, STARTED, STOPPING
}
