/*
 * Moves a task onto the TaskQueue's EventBus queue. When run, it posts a RunWrappedRunnableTask
 * wrapping this task, with a fixed description. The posted task later runs the stored runnable on
 * that queue.
 */
package com.apptimize;

class PostRunnableTask extends BaseTask {

    final BaseTask runnable;

    final TaskQueue queue;

    private static final String TASK_DESCRIPTION;

    // XOR-decodes the obfuscated task description
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                // Each char is XORed with a key chosen by index mod 5, so index 8 uses the case 3
                // key, 87.
                case 0: key = 115; break;
                case 1: key = 101; break;
                case 2: key = 66; break;
                case 3: key = 87; break;
                default: key = 104; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        TASK_DESCRIPTION = new String(chars).intern();
    }

    PostRunnableTask(final TaskQueue queue, final BaseTask runnable) {
        this.queue = queue;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // The wrapped runnable does not run here; it runs only when the posted task is executed.
        EventBus.post(TaskQueue.queueName, new RunWrappedRunnableTask(this),
                TASK_DESCRIPTION);
    }
}
