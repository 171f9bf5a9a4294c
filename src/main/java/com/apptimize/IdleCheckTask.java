/*
 * Advances the state machine one step, but only if it is still IDLE when the task runs. The check
 * and the advance happen under one lock on the machine, so no other synchronized change can come
 * between them.
 */
package com.apptimize;

class IdleCheckTask extends Flags {
    final StateMachine machine;

    IdleCheckTask(StateMachine stateMachine) {
        super();
        this.machine = stateMachine;
    }

    @Override
    public void run() {
        synchronized (this.machine) {
            if (this.machine.state == State.IDLE) {
                this.machine.advance();
            }
        }
    }
}
