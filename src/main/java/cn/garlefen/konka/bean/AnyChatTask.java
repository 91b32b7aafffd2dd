/*
 * Wraps a single transfer task id, fixed at construction and read back through getTastId.
 */
package cn.garlefen.konka.bean;

/**
 * AnyChat 的一个文件传输任务。
 */
public class AnyChatTask {
    private int tastId;

    public AnyChatTask(int tastId) {
        this.tastId = tastId;
    }

    public int getTastId() {
        return tastId;
    }
}
