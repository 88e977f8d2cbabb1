/*
 * Holds one message's metadata as LowReader's readLoop parsed it, handed to the filters and then
 * to the handler. The reader fills it through the package-private setters, and filters and
 * handlers read it through the public getters. The offset is a live AtomicLong that starts at the
 * message's own offset; a handler that returns Skip can change it to tell the reader where to
 * resume.
 */
package cls.hlwp.kafka;

import java.util.concurrent.atomic.AtomicLong;

import jodd.util.StringUtil;

/**
 * 一个语句的原始操作上下文环境
 *
 */
public class RawContext {

    /**
     * 当前消息在系统中唯一的分区位置
     */
    private int partion;

    /**
     * 当前的主题topic
     */
    private String topic;

    /**
     * 是否已经执行过至少一次
     */
    private boolean retry;

    /*
     * 当前消息在系统中唯一的位置ID
     */
    private AtomicLong offset;

    /**
     * 消息版本号
     */
    private transient int vern;

    /**
     * 消息推送的日期
     */
    private transient String date;

    /**
     * 发送消息的唯一Index
     */
    private transient String tfidx;

    /**
     * 远程信息中创建连接时的毫秒数
     */
    private transient long tBoot;

    /**
     * 远程信息中本地执行的毫秒数
     */
    private transient long tLocal;

    /**
     * 建立原始消息的上下文
     * @param idx
     */
    public RawContext(long idx){
        // getOffset2 reads this value back after a Skip result.
        this.offset = new AtomicLong(idx);
    }

    /**
     * 取出版本号
     * @return
     */
    public final int getVern(){
        return vern;
    }

    /**
     * 取出当前消息的日期
     * @return
     */
    public final String getDate() {
        return date;
    }

    /**
     * 远程信息中创建连接的时间
     * @return
     */
    public final long gettBoot() {
        return tBoot;
    }

    /**
     * 远程信息中本地执行的时间
     * @return
     */
    public final long gettLocal() {
        return tLocal;
    }

    /**
     * 取出当前操作的发送批次号
     * @return
     */
    public final String getTfidx() {
        return tfidx;
    }

    public final String getTopic() {
        return topic;
    }

    /**
     * Returns the live counter, not a copy, so a handler's set changes where a Skip resumes.
     */
    public AtomicLong getOffset() {
        return offset;
    }

    public final long getOffset2() {
        return offset.get();
    }


    /**
     * 判断该条消息是否为已处理过的消息
     * @return
     * 真：表示曾经执行过
     * 否：尚未执行过
     */
    public final boolean isRetry(){
        return this.retry;
    }

    public final int getPartion() {
        return partion;
    }

    RawContext setVern(String vern) {
        // Throws NumberFormatException on a non-numeric string; readLoop parses vern before this
        // call and steps over such messages.
        this.vern = Integer.parseInt(vern);
        return this;
    }

    RawContext setDate(String date) {
        this.date = date;
        return this;
    }

    RawContext setTfidx(String tfidx) {
        this.tfidx = tfidx;
        return this;
    }

    /**
     * 设置远程相关的信息
     * @param remote
     */
    public void setRemote(String remote) {
        // Parsed only for vern 151222 and a non-blank value of the form "<boot>_<local>". A value
        // with no underscore throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException. Needs setVern to have run first.
        if(StringUtil.isNotBlank(remote) && this.vern == 151222){
            String [] parts = remote.split("_");
            this.tBoot = Long.parseLong(parts[0]);
            this.tLocal = Long.parseLong(parts[1]);
        }
    }

    RawContext setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    RawContext setRetry(boolean retry){
        this.retry = retry;
        return this;
    }

    RawContext setPartion(int partion) {
        this.partion = partion;
        return this;
    }
}
