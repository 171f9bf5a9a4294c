/*
 * Settings callback that advances a shared StateMachine. On a state change it moves STARTING to
 * STARTED and calls onStarted, or calls stop when the state is STOPPING. On a tick it schedules
 * the machine's timer with 5.
 */
package com.apptimize;

class StateCallback implements Settings {
    final StateMachine stateMachine;

    StateCallback(StateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    @Override
    public void onStateChanged() {
        // Locks the machine itself, so the state check and the write are atomic with respect to
        // other code synchronized on the same object.
        synchronized (this.stateMachine) {
            if (this.stateMachine.state == State.STARTING) {
                this.stateMachine.state = State.STARTED;
                this.stateMachine.onStarted();
                // After starting it returns at once, unless ClientMessenger.debugFlag is set; then
                // it goes on to the STOPPING check with whatever state onStarted left.
                if (!ClientMessenger.debugFlag) {
                    return;
                }
            }
            if (this.stateMachine.state == State.STOPPING) {
                this.stateMachine.stop();
            }
        }
    }

    @Override
    public void onTick() {
        this.stateMachine.timer.schedule(5L);
    }
}
