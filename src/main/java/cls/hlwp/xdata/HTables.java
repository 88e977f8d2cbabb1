package cls.hlwp.xdata;

// 所有HBase的表
public interface HTables {
}
