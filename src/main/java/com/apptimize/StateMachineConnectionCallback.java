/*
 * Forwards connection events to a state machine: open and text messages go to its instance
 * methods, while binary, close and error go to its static handlers.
 */
package com.apptimize;

class StateMachineConnectionCallback implements ConnectionCallback {
    final StateMachine stateMachine;

    StateMachineConnectionCallback(StateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    @Override
    public void onOpen() {
        stateMachine.onConnected();
    }

    @Override
    public void onMessage(String text) {
        stateMachine.onTextMessage(text);
    }

    @Override
    public void onBinary(byte[] bytes) {
        StateMachine.handleBinary(stateMachine, bytes);
    }

    @Override
    public void onClose(int code, String reason) {
        // The close code is dropped; only the reason reaches the state machine.
        StateMachine.handleClosed(stateMachine, reason);
    }

    @Override
    public void onError(Exception e) {
        StateMachine.handleFailure(stateMachine, e);
        // After the failure handler runs, an error also triggers onDisconnected, which a close
        // does not.
        stateMachine.onDisconnected();
    }
}
