/*
 * Reads one Kafka topic partition by partition through the low-level SimpleConsumer API and passes
 * each decoded message to the configured filters and handler. bootup creates one LowReader per
 * configured topic. startReading dedupes the broker list, topology discovers the partitions and
 * their leaders, and loadMetas restores saved positions. It then runs one readLoop per partition
 * in use on a cached pool. Each loop finds the leader, picks a start offset, fetches, splits each
 * message into a RawContext and moves its offsets according to the returned TakeResults, writing
 * them now and then to a per-partition .meta file. All loops of all readers stop when the shared
 * static hooker gets a permit or the shared halted flag is set.
 */
package cls.hlwp.kafka;

import cls.hlwp.kafka.decriptors.DataFilter;
import cls.hlwp.kafka.decriptors.RawHandler;

import com.alibaba.fastjson.JSONObject;
import com.bootcore.clstype.StrToken;
import com.bootcore.clstype.jsonops.JSONDo;
import com.bootcore.pthread.NamedPool;
import com.bootcore.testage.PerfUtil;
import com.bootcore.toolkits.CallUtil;
import com.bootcore.toolkits.StrsUtil;
import com.bootcore.toolkits.TimeUtil;
import com.bootcore.toolkits.sunjvm.JGlobal;
import com.bootmain.logger.ServerLogit;

import it.unimi.dsi.fastutil.io.BinIO;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import jodd.util.StringUtil;

import kafka.api.FetchRequest;
import kafka.api.FetchRequestBuilder;
import kafka.api.OffsetRequest;
import kafka.api.PartitionOffsetRequestInfo;
import kafka.cluster.Broker;
import kafka.common.ErrorMapping;
import kafka.common.TopicAndPartition;
import kafka.javaapi.FetchResponse;
import kafka.javaapi.OffsetResponse;
import kafka.javaapi.PartitionMetadata;
import kafka.javaapi.TopicMetadata;
import kafka.javaapi.TopicMetadataRequest;
import kafka.javaapi.TopicMetadataResponse;
import kafka.javaapi.consumer.SimpleConsumer;
import kafka.message.MessageAndOffset;

/**
 * 低阶消息队列数据读取器
 *
 */
public class LowReader {
    /**
     * Partition status values: topology sets INIT for a partition listed without a leader,
     * topology and leader() set SYNC once a leader is known, and readLoop sets DOWN after a failed
     * connect or fetch so that the next round asks for the leader again.
     */
    final int INIT = 1;
    final int SYNC = 2;
    final int DOWN = 3;

    /**
     * Per-partition state. topology and leader() write it, and after startup only the readLoop
     * task of that partition reads and changes it.
     */
    class TopicMeta{
        /**
         * Set by topology for each partition id the brokers report; saveMetas, loadMetas and
         * startReading act only on partitions with this set.
         */
        boolean using;
        /**
         * 分区号,-1表示无效
         */
        int partion = -1;
        /**
         * Makes saveMetas write at once, whatever the interval; saveMetas clears it after a write.
         */
        boolean force;
        int status = 0;
        /**
         * Earliest and latest broker offsets, fetched again whenever offcur is negative.
         */
        long offmin = -2;
        long offmax = -1;
        /**
         * Next offset to fetch; any negative value makes readLoop recompute it from offmin, offmax
         * and offset.
         */
        long offcur = -1;
        /**
         * Offset restored from the .meta file, where saveMetas stored offcur; readLoop clamps it
         * into offmin..offmax before use.
         */
        long offset = -1;
        /**
         * Highest message offset handed to the filters or the handler. A message below it is
         * flagged as a retry.
         */
        long offtop = -1;
        /**
         * Time the current leader was taken, for the 5000 ms check in leader().
         */
        long assign = -1;
        /**
         * Time of the last save, also restored from the file; the initial -1 makes the first
         * saveMetas call write.
         */
        long update = -1;

        /**
         * Leader as "host:port", set to null after a fetch error. replica only ever has addresses
         * added.
         */
        String broker = null;
        Set<String> replica;

        public TopicMeta(){
            this.using = false;
            this.replica = new HashSet<>();
        }
    }

    /**
     * Parsed broker address; toString gives the same "host:port" form used as keys in bkset and
     * bklist.
     */
    class BrokerDef{
        int    port;
        String host;

        @Override
        public String toString() {
            return host + ":" +port;
        }
    }

    /**
     * Directory <appData>/kafka/<topic> holding one "<partition>.meta" file per partition.
     */
    private Path home;
    private String topic;
    /**
     * 服务器Broker是否变化
     * 系统不会多次使用而改变该值
     */
    private boolean restart;

    /**
     * 数据控制分区,最多32个
     */
    private TopicMeta [] metas;
    /**
     * bkset dedupes configured brokers and shows whether a replica lies outside them; bklist keeps
     * the configured order for leader() and topology.
     */
    private Set<String> bkset;
    private List<String> bklist;

    /**
     * Static, so shared by every reader in the JVM: one Halt from any partition of any topic ends
     * all read loops.
     */
    static AtomicBoolean halted;
    final  static Charset charset;
    final static Semaphore hooker;
    static{
        // Starts with no permits, and loops run only while it has none, so releasing one permit
        // ends every loop.
        hooker = new Semaphore(0);
        halted = new AtomicBoolean(false);
        charset = Charset.forName("UTF-8");
    }
    /**
     * Hosts the read loops and the follow-up chain made in startReading.
     */
    private ExecutorService service;

    /**
     * 数据流链处理器
     */
    DataFilter chain;

    /**
     * All 32 slots are filled up front so that metas[p].partion == p and no slot is null. The
     * topic directory is created if it is missing.
     */
    public LowReader(String topic){
        this.chain = DataFilter.nvl();
        this.restart = false;
        this.topic = topic;
        this.bkset = new HashSet<>();
        // Only partition ids 0 to 31 fit. topology indexes metas directly by partition id.
        this.metas = new TopicMeta[32];
        this.bklist = new LinkedList<>();

        NamedPool factory = new NamedPool("lreader");
        this.service = Executors.newCachedThreadPool(factory);

        for(int idx = 0; idx < metas.length; idx++){
            metas[idx] = new TopicMeta();
            metas[idx].partion = idx;
        }
        // Each topic gets its own directory, so readers of different topics never share .meta
        // files.
        String data = JGlobal.appData();
        this.home = Paths.get(data,"kafka",topic);
        if(!home.toFile().isDirectory()){
            home.toFile().mkdirs();
        }
    }

    public final String getTopic() {
        return topic;
    }

    /**
     * update is an interval in seconds, compared against milliseconds. A negative partion saves
     * every partition in use and returns false if any of them failed. Example: update 5, last save
     * 3000 ms ago, force false, so nothing is written and the call returns true.
     */
    boolean saveMetas(int update, int partion){
        if(partion < 0){
            /**
             * 保存所有分区数据
             */
            boolean noerror = true;
            int len = metas.length;
            for(int i=0; i< len; i++) {
                int p = metas[i].partion;
                if (metas[i].using && !saveMetas(update, p)) {
                    noerror = false;
                }
            }
            return noerror;
        }

        TopicMeta meta = metas[partion];
        boolean need = meta.force;
        if(!need){
            long off = update * 1000;
            long now = TimeUtil.now();
            if(now - meta.update > off){
                need = true;
            }
        }
        if(!need){
            return true;
        }
        // One file per partition, rewritten whole on each save.
        String fname = partion + ".meta";
        final Path save = home.resolve(fname);
        // offcur is stored under the key "offset", which loadMetas reads back into meta.offset, so
        // a restart resumes through the clamping in readLoop.
        return CallUtil.maskCall(()->{
            JSONObject json = new JSONObject();
            json.put("topic", topic);
            json.put("partion",partion);
            json.put("offset",meta.offcur);
            json.put("offtop",meta.offtop);
            json.put("update",meta.update);
            String data = json.toJSONString();
            BinIO.storeBytes(data.getBytes(),save.toFile());
            // force is cleared and the save time stamped only once storeBytes has returned without
            // throwing.
            meta.force = false;
            meta.update =System.currentTimeMillis();
        });
    }

    /**
     * Only partitions marked using are read, so topology must have run first. A missing file leaves
     * the defaults. A read error can leave only some fields restored.
     */
    boolean loadMetas(long sysdate){
        // Only the offset, offtop and update fields are restored; offcur stays -1, so readLoop
        // recomputes the start position.
        for(TopicMeta meta : this.metas){
            if(!meta.using) continue;
            int partion = meta.partion;
            String fname = partion +".meta";
            final Path load = home.resolve(fname);
            if(!load.toFile().exists()){
                continue;
            }
            CallUtil.maskCall(()-> {
                    byte [] bsarr = BinIO.loadBytes(load.toFile());
                    String data = new String(bsarr);
                    JSONDo json = JSONDo.from(data);
                    meta.offset = json.getLong("offset");
                    meta.offtop = json.getLong("offtop");
                    meta.update = json.getLong("update");
            });
        }
        return true;
    }

    /**
     * 根据传入的配置参数，开始消息队列数据读取
     * @param config
     * @return
     */
    public final Semaphore startReading(LowConfig config){

        // Duplicate host:port entries are dropped. The first-seen order is kept in bklist, which
        // leader() and topology walk.
        String bklist = config.getBklist();
        for(String bk : StrsUtil.split(bklist,",")){
            /**
             * 配置的Broker列表
             */
            BrokerDef bdef = parseBroker(bk);
            // parseBroker fills in port 9092 when none is given, so "hostA" and "hostA:9092" end
            // up as one entry.
            String uniform = bdef.host + ":" + bdef.port;
            if(bkset.contains(uniform)){
                /**
                 * 发现了相同的配置
                 */
                continue;
            }
            bkset.add(uniform);
            this.bklist.add(uniform);
        }

        // topology returns false on the first broker that fails, and then no offsets are loaded
        // and no loops start, although the follow-up chain below still runs.
        if(topology(this.bklist)){
            loadMetas(System.currentTimeMillis());
            for(TopicMeta meta : this.metas){
                if(meta.using){
                    final int partion = meta.partion;
                    // One task per partition in use; each task is the only one to touch that
                    // partition's TopicMeta from here on.
                    service.submit(()->{
                        readLoop(config,partion,hooker);
                    });
                }
            }
        }

        // Waits for a permit on the shared hooker, gives it back for the read loops and the other
        // readers to see, and then blocks 5000 before the follow-up stage.
        CompletableFuture.runAsync(()->{
            CallUtil.maskCall(()->{
                hooker.acquire();
                hooker.release();
                TimeUtil.block(5000);
            });
        },this.service).thenRunAsync(()->{
            CallUtil.maskCall(()->{
                // shutdown refuses new tasks but lets the running read loops finish their current
                // rounds.
                service.shutdown();
            });
        },this.service);
        // The same static semaphore for every reader; callers release a permit on it to stop all
        // reading.
        return hooker;
    }

    /**
     * 以直接传入客户端参数的方式建立并开始消息队列读取器
     * @param config
     * @return
     */
    public static Semaphore bootup(LowConfig config){
        // Same as the two-argument form, with DataFilter.all() as the filter.
        DataFilter all = DataFilter.all();
        return bootup(config, all);
    }

    /**
     * 使用给定过滤器启动消息队列数据读取器
     * @param config 配置
     * @param filter  拦截过滤器
     * @return
     */
    public static Semaphore bootup(LowConfig config, DataFilter filter){
        config.checkLowConfig();
        // A config with no topics fails here, before any reader or thread is created.
        if(config.getCount() == 0){
            String msg = "没有定义消息订阅对象";
            throw new RuntimeException(msg);
        }

        // Each topic gets its own reader, pool and directory, while all of them share hooker and
        // halted. The given filter is and-ed onto the reader's starting nvl() chain.
        for(String topic : config.getTopics()) {
            LowReader reader = new LowReader(topic);
            reader.chain = reader.chain.and(filter);
            reader.startReading(config);
        }
        return hooker;
    }

    /**
     * 当前线程执行的方法，循环执行消息读取
     * @param config
     * @param partion
     * @param hooker
     */
    private void readLoop(LowConfig config, int partion, Semaphore hooker){
        /**
         * 建立联接的超时时间
         */
        int sotime = 10 * 1024;
        /**
         * 4M
         */
        int maxbuf = 4 * 1024 * 1024;
        // The consumer lives across rounds and is rebuilt only after it is dropped on an error.
        // sotime is the socket timeout and maxbuf both the buffer size and the fetch size.
        SimpleConsumer consumer = null;
        String group = config.getGroup();

        // Client id group_topic_partition, used both for the consumer and for each fetch request.
        String thisid = group + "_" + topic + "_" + partion;

        TopicMeta meta = this.metas[partion];
        // The reader's chain is and-ed with the per-topic chain from config.chains.
        DataFilter filters = this.chain.and(config.chains.get(topic));
        // Both stop conditions are checked only here, between fetch rounds, not inside the handler
        // retry loop below.
        while(hooker.availablePermits() <= 0 && !halted.get()){
            // Called each round, but it writes only when force is set or the update interval has
            // passed.
            saveMetas(config.getUpdate(), partion);
            // When no broker names a leader, the 1 s pause keeps this loop from spinning; it then
            // returns here through the continue below.
            if(meta.status != SYNC && !leader(partion)){
                /**
                 * 无法获取了有效的分区信息，则等待1秒继续
                 */
                TimeUtil.block(1*1000);
            }
            if(meta.status != SYNC)continue;
            if(StringUtil.isBlank(meta.broker)){
                /**
                 * 没有正确的领头节点
                 */
                continue;
            }
            // The consumer is built for the current leader only. A failed build marks the
            // partition DOWN so that a new leader is looked up.
            if(consumer == null) {
                BrokerDef binfo = parseBroker(meta.broker);
                try{
                    consumer = new SimpleConsumer(binfo.host, binfo.port, sotime, maxbuf,
                            thisid.trim());
                }catch(Throwable throwed){
                    consumer = null;
                    ServerLogit.error("建立消息内容读取器[" + binfo +"]失败", throwed);
                    // The leader is asked again, and leader() refuses the same one within 5000.
                    meta.status = DOWN;
                    continue;
                }
            }
            // Example: saved offset 500, min 100, max 400. The saved offset is clamped to 400, and
            // one below 100 is raised to 100. First gives 100, Latest gives 400, and otherwise it
            // is 400. With no saved offset, First gives min and anything else gives max.
            if(meta.offcur < 0){
                /**
                 * 需要更新一下当前的Offsets信息
                 */
                meta.offmin = offset(consumer, partion, OffsetRequest.EarliestTime());
                meta.offmax = offset(consumer, partion, OffsetRequest.LatestTime());
                if(meta.offset < 0){
                    meta.offcur = config.isFirst(this.topic) ? meta.offmin : meta.offmax;
                }
                else
                {
                    if(meta.offset > meta.offmax)
                    {
                        meta.offset = meta.offmax;
                    }
                    if(meta.offset < meta.offmin)
                    {
                        meta.offset = meta.offmin;
                    }
                    if(config.isFirst(this.topic))
                    {
                        meta.offcur = meta.offmin;
                    }
                    else
                    {
                        meta.offcur = config.isLatest(this.topic) ? meta.offmax : meta.offset;
                    }
                }
                ServerLogit.info("当前Offset["+ topic + "," + partion +"]{"
                                            + meta.offcur + ",min="+ meta.offmin + "," +
                                              "max=" + meta.offmax + "}");
            }
            // The fetch starts at offcur, but the broker may return a set that begins at an
            // earlier offset.
            long offexp = meta.offcur;
            FetchRequest request = new FetchRequestBuilder().addFetch(topic, partion, offexp, maxbuf).clientId(thisid).build();
            FetchResponse response = null;
            // A fetch that throws, for example from an unreachable broker, takes the error path.
            try {
                response = consumer.fetch(request);
            } catch (Exception throwed) {
                ServerLogit.error("读取消息[" + topic + "," + partion + "]失败", throwed);
            }
            if(response == null || response.hasError()){
                // A null response, left by a fetch that threw, counts as UnknownCode and goes down
                // the reconnect path.
                short code = response == null ? ErrorMapping.UnknownCode() : response.errorCode(topic,partion);
                // Only the offset is reset here: consumer and leader are kept, and the next round
                // re-reads offmin/offmax.
                if(code == ErrorMapping.OffsetOutOfRangeCode()){
                    /**
                     * 表示当前偏移量越界了,置为负值以便下次循环重新校正偏移量
                     */
                    meta.offcur = -99;
                    continue;
                }
                // Any other error closes the consumer and clears the leader. Because broker is
                // null, the 5000 ms check in leader() cannot match, so the same leader may be
                // taken again at once.
                SimpleConsumer ref = consumer;
                CallUtil.maskCall(() -> ref.close());
                meta.status = DOWN;
                meta.broker = null;
                consumer = null;
                continue;
            }
            /**
             * 消息请求
             */
            long msgcount = 0;
            // msgcount counts every message in the set, including ones passed over below.
            for (MessageAndOffset message : response.messageSet(topic, partion)){
                msgcount ++;
                long current = message.offset();
                // The fetched set can start before offcur, and those earlier messages are passed
                // over, as is the rest of the set once a reader has halted.
                if (current >= meta.offcur && !halted.get()) {
                    ByteBuffer payload = message.message().payload();
                    byte[] bytes = new byte[payload.limit()];
                    payload.get(bytes);
                    String msg = new String(bytes, charset);
                    // Fields are date;vern;retry;tfidx;[remote;]raw, and remote is present only
                    // when vern is above 150000. A non-numeric vern is logged and stepped over.
                    StrToken token = new StrToken(msg,";");
                    String date = token.nextToken();
                    String vern = token.nextToken();
                    String retry = token.nextToken();
                    String tfidx = token.nextToken();
                    int verno;
                    try {
                        verno = Integer.parseInt(vern);
                    } catch (NumberFormatException throwed) {
                        ServerLogit.error("消息格式错误[" + topic + "," + partion + ",pos=" + current + "]" + msg, throwed);
                        // offcur moves past the bad message so that the next fetch does not return
                        // it again.
                        meta.offcur = message.nextOffset();
                        continue;
                    }
                    String remote = null;
                    // Above 150000 the remote field sits between tfidx and the raw text; at or
                    // below, the token after tfidx is the raw text.
                    if(verno > 150000){
                        remote = token.nextToken();
                    }
                    String rawstr = token.nextToken();

                    // The context starts with this message's offset, which a Skip result can then
                    // read back as the resume point.
                    RawContext context = new RawContext(current);
                    context.setVern(vern);
                    context.setRetry("0".equals(retry));
                    // setRemote reads the vern parsed by setVern, so setVern has to come first.
                    context.setRemote(remote);
                    context.setDate(date).setTfidx(tfidx);
                    context.setPartion(partion);
                    context.setTopic(this.topic);

                    // A rejected message is logged and stepped over: offcur moves past it and
                    // offtop rises, but the handler never sees it.
                    if(!filters.onMessage(rawstr, context)){
                        ServerLogit.warn("消息过滤["+ topic + "," + partion +
                                ",pos=" + current + "]" +
                                "数据内容==>>" + rawstr);
                        meta.offcur = message.nextOffset();
                        meta.offtop = Math.max(current, meta.offtop);
                        continue;
                    }

                    // Starting at Retry makes the handler loop run at least once.
                    TakeResults result = TakeResults.Retry;

                    RawHandler handler = config.getHandler();

                    while (result == TakeResults.Retry) {
                        // Example: offtop restored as 120 from the file, and offset 110 is read
                        // again after a restart, so it is flagged as a retry.
                        if (current < meta.offtop) {
                            /**
                             * 标记为重调的消息
                             */
                            context.setRetry(true);
                        }
                        // A handler that throws is logged and counts as Halt, as in RawHandler.convert.
                        try {
                            result = handler.onMessage(rawstr, context);
                        } catch (Exception throwed) {
                            RawHandler.printError(throwed, rawstr, context);
                            result = TakeResults.Halt;
                        }
                        // Raised after every attempt, whatever the result.
                        meta.offtop = Math.max(current, meta.offtop);
                        // A null result is treated as Retry and is tried again after the 200 ms
                        // pause.
                        if (result == null) {
                            result = TakeResults.Retry;
                        }
                        // Only Succ and Skip move offcur; Halt, Lock and Retry leave it at this
                        // message.
                        if (result == TakeResults.Succ) {
                            meta.offcur = message.nextOffset();
                        }
                        // The handler can change the offset through context.getOffset(). Zero or
                        // negative means "this far ahead": current 100 with -5 gives 105. A
                        // positive value is an absolute offset: 250 gives 250, and an unchanged
                        // context gives 100.
                        if (result == TakeResults.Skip) {
                            meta.force = true;
                            long skip = context.getOffset2();
                            if (context.getOffset2() <= 0) {
                                meta.offcur = current - skip;
                            } else {
                                meta.offcur = context.getOffset2();
                            }
                            ServerLogit.warn("快速推进[" + topic + "," + partion +
                                    ",off=" + meta.offcur + "]");
                        }
                        // The forced save stores an offcur that has not moved past this message.
                        // onHalting then sets halted, so the rest of this set is passed over and
                        // every loop leaves at its next check.
                        if (result == TakeResults.Halt) {
                            meta.force = true;
                            saveMetas(config.getUpdate(), partion);
                            onHalting(partion, current, rawstr);
                        }
                        // Saves the position, then sleeps in 10000 ms steps, logging each time,
                        // for as long as result stays Lock.
                        if (result == TakeResults.Lock) {
                            meta.force = true;
                            saveMetas(config.getUpdate(), partion);
                            while (result == TakeResults.Lock) {
                                long wait = 10000;
                                ServerLogit.error("持续等待[" + topic + "," + partion + "]");
                                TimeUtil.block(wait);
                            }
                        }
                        // The position is kept and the same message is offered again with the
                        // retry flag set.
                        if (result == TakeResults.Retry) {
                            /**
                             * 暂时无法处理，休息200毫秒后再重试
                             */
                            ServerLogit.warn("消息重做[" + topic + "," + partion + "off=" + current + "]");
                            TimeUtil.block(200);
                        }
                        if(result == TakeResults.Retry){
                            context.setRetry(true);
                        }
                    }
                }//if
            }// for

            // A short pause after a non-empty set; an empty fetch goes straight to the next round.
            if(msgcount > 0){
                TimeUtil.block(100);
            }
        }//while
        // On exit the consumer is closed and a final save is forced whatever the interval.
        if(consumer != null){
            SimpleConsumer ref = consumer;
            CallUtil.maskCall(() -> ref.close());
        }
        this.metas[partion].force = true;
        saveMetas(config.getUpdate(), partion);
    }

    /**
     * Any reader can call this. compareAndSet lets only the first caller in the JVM invoke
     * PerfUtil.exitAfter(20000).
     */
    void onHalting(int partion, long offset, String message){
        ServerLogit.warn("消息队列读取器进入Halt模式,环境[p="+ partion + ",offset="
                            + offset + "],当前消息具体内容(UTF8):" + message);
        if(halted.compareAndSet(false,true)){
            PerfUtil.exitAfter(20000);
        }
    }

    /**
     * Asks each configured broker in turn for the topic's metadata and takes the first leader
     * reported for this partition. A leader equal to the current broker, within 5000 ms of its
     * last assignment, is refused. Example: assigned at t, DOWN at t+1000 and the same leader
     * reported, so false, readLoop pauses 1 s and asks again; from t+5000 on it is accepted.
     */
    boolean leader(int partion){
        /**
         * 与BrokerList建立联接的缓冲大小及超时时间
         */
        int maxbuf = 64 * 1024;
        int sotime = 10*1024;
        List<String> topics = Collections.singletonList(topic);
        String client = "leader-" + topic;
        long assign = this.metas[partion].assign;
        String ignore = this.metas[partion].broker;

        // A broker that fails is logged and the next one is tried; false comes only after all of
        // them.
        for(String host : this.bklist) {
            SimpleConsumer consumer = null;
            BrokerDef broker = parseBroker(host);
            TopicMetadataRequest request = null;
            try {
                request = new TopicMetadataRequest(topics);
                consumer = new SimpleConsumer(broker.host, broker.port, sotime, maxbuf,
                                                client.trim());
                TopicMetadataResponse response = consumer.send(request);
                for (final TopicMetadata tmeta : response.topicsMetadata()) {
                    for (final PartitionMetadata pmeta : tmeta.partitionsMetadata()) {
                        if(pmeta.partitionId() != partion)continue;
                        if(pmeta.leader() != null)
                        {
                            Broker tb = pmeta.leader();
                            long tmnow = TimeUtil.now();
                            String tinfo = tb.host() + ":" + tb.port();
                            if(tinfo.equalsIgnoreCase(ignore) && (tmnow-assign)<5000)
                            {
                                return false;
                            }
                            this.metas[partion].status = SYNC;
                            this.metas[partion].broker = tinfo;
                            this.metas[partion].assign = tmnow;
                            // Replica addresses are added to the set; one outside the configured
                            // brokers sets restart.
                            for(Broker tx : pmeta.replicas()){
                                String xinfo = tx.host() + ":" + tx.port();
                                this.metas[partion].replica.add(xinfo);
                                /**
                                 * 不在配置文件Broker列表的新分区集群机器
                                 */
                                if(!this.bkset.contains(xinfo)){
                                    this.restart = true;
                                }
                            }
                            ServerLogit.info("获取领头[" + topic + "," + partion + "]" + "leader=>" + tinfo);
                            return true;
                        }
                    }
                }
            }catch (Exception throwed){
                ServerLogit.warn("获取信息[" + topic + "," + partion + "]失败");
            } finally {
                if (consumer != null){
                    SimpleConsumer ref = consumer;
                    CallUtil.maskCall(() -> ref.close());
                }
            }
        }
        /**
         * 无法获取有效的 leader
         */
        return false;
    }

    /**
     * EarliestTime (-2) asks for the earliest offset and LatestTime (-1) for the latest, one value
     * each. An error response returns -1.
     */
    long offset(SimpleConsumer refer, int partion, long offset){
        // The request asks for at most one offset before the given time, which is why only element
        // [0] is read.
        TopicAndPartition topicAndPartion = new TopicAndPartition(topic, partion);
        short vernno = OffsetRequest.CurrentVersion();
        Map<TopicAndPartition, PartitionOffsetRequestInfo> cond = new HashMap<>();
        cond.put(topicAndPartion, new PartitionOffsetRequestInfo(offset, 1));
        kafka.javaapi.OffsetRequest request = new kafka.javaapi.OffsetRequest(cond, vernno, "c.offset");
        OffsetResponse response = refer.getOffsetsBefore(request);
        if (response.hasError()) {
            int code = response.errorCode(topic, partion);
            ServerLogit.error("获取Offset[" + topic + "," + partion + ","+offset + "]失败" + code);
        }else{
            long noff = response.offsets(topic, partion)[0];
            ServerLogit.info("获取Offset[" + topic + "," + partion + ","+offset + "]=" + noff);
        }
        return response.hasError() ? -1 : response.offsets(topic, partion)[0];
    }

    /**
     * 检查配置的集群中Broker拓扑访问
     * 并获取当前topic的分区属性及与各个分区的状态索引关系（leader信息一起）
     *
     * @return
     * 获取集群有效拓扑关系是否成功
     */
    boolean topology(List<String> bklist){
        // Reads metadata from each configured broker in order, so a later broker's answer
        // overwrites what an earlier one set. Unlike leader(), the first broker that throws ends
        // the scan with false.
        int maxbuf = 64 * 1024;
        int sotime = 10*1024;
        List<String> topics = Collections.singletonList(topic);
        String client = "leader-" + topic;

        for(String host : bklist) {
            SimpleConsumer consumer = null;
            BrokerDef broker = parseBroker(host);
            TopicMetadataRequest request = null;
            try {
                request = new TopicMetadataRequest(topics);
                consumer = new SimpleConsumer(broker.host, broker.port, sotime, maxbuf,
                        client.trim());
                TopicMetadataResponse response = consumer.send(request);
                for (final TopicMetadata tmeta : response.topicsMetadata()) {
                    for (final PartitionMetadata pmeta : tmeta.partitionsMetadata()) {
                        // The partition id indexes metas directly.
                        int partion = pmeta.partitionId();
                        // Every reported partition is marked in use, and it becomes SYNC only when
                        // a leader is present.
                        this.metas[partion].using = true;
                        this.metas[partion].status = INIT;
                        if(pmeta.leader() != null){
                            Broker tb = pmeta.leader();
                            long tmnow = TimeUtil.now();
                            String tinfo = tb.host() + ":" + tb.port();
                            this.metas[partion].status = SYNC;
                            this.metas[partion].broker = tinfo;
                            this.metas[partion].assign = tmnow;
                            for (Broker tx : pmeta.replicas()) {
                                String xinfo = tx.host() + ":" + tx.port();
                                this.metas[partion].replica.add(xinfo);
                                if (!this.bkset.contains(xinfo)) {
                                    this.restart = true;
                                }
                            }
                            ServerLogit.info("加载分区[" + topic + "," + partion + "]" + "broker=>" + tinfo);
                        }
                    }
                }
            }catch (Exception throwed){
                ServerLogit.error("请检查集群主机["+ host +"]的状态", throwed);
                return false;
            } finally {
                if (consumer != null){
                    SimpleConsumer ref = consumer;
                    CallUtil.maskCall(() -> ref.close());
                }
            }
        }
        if(restart){
            /**
             * 出现了新的分区主机
             */
        }
        return true;
    }

    /**
     * Example: "hostA:9093" gives hostA and 9093, and "hostA" gives port 9092. A blank value gives
     * the loopback host with port 0. A port that is not a number throws NumberFormatException from
     * Integer.valueOf.
     */
    BrokerDef parseBroker(String bkserv){
        BrokerDef newone = new BrokerDef();
        newone.host = "127.0.0.1";
        if(!StringUtil.isBlank(bkserv)){
            bkserv =bkserv.trim();
            if(bkserv.indexOf(":") != -1){
                int off = bkserv.indexOf(":");
                newone.host = bkserv.substring(0,off);
                String port = bkserv.substring(off+1);
                newone.port = Integer.valueOf(port);
            }else{
                newone.port = 9092;
                newone.host = bkserv;
            }
        }
        return newone;
    }


}
