/*
 * HDFS directory paths as string constants under one root, split into action logs, other OS logs,
 * and generated detail outputs per business event. Each constant is built from its parent, so
 * changing ROOT or a branch moves every path beneath it.
 */
package cls.hlwp.xdata;

// HDFS路径
public interface DFSPaths {
	// 根路径
	String ROOT = "/hlwfs";

	// 所有的Action
	String ACTION = ROOT + "/action";

	// Others 其他
	String OTHERS = ROOT + "/others";

	// 访问文件
	// 访问日志路径
	String ACCESS = ACTION + "/access";
	/**
	 * E.g. NGINX resolves to /hlwfs/action/access/nginx.
	 */
	String NGINX = ACCESS + "/nginx";
	String PGVIEW = ACCESS + "/pgview";
	String APACHE = ACCESS + "/apache";

	// 操作系统日志
	String OLINUX = OTHERS + "/linux";

	// 系统日志
	String OSTSAR = OLINUX + "/ostsar";
	/**
	 * E.g. IORATE resolves to /hlwfs/others/linux/iorate.
	 */
	String IORATE = OLINUX + "/iorate";
	String VOLUME = OLINUX + "/volume";

	// 生成文件
	// 原始的默认路径
	String RAWTEXT = ACTION + "/rawtext";
	// 简单格式化记录
	String SUMMARY = ACTION + "/summary";
	// 详细的格式化记录
	String DETAILS = ACTION + "/details";

	// 注册登陆
	String BI_REGIST = DETAILS + "/register";
	/**
	 * Every BI_ path sits under DETAILS; e.g. BI_LOGIN is /hlwfs/action/details/login.
	 */
	String BI_LOGIN = DETAILS + "/login";
	String BI_KAIHU = DETAILS + "/open";
	String BI_CANCEL = DETAILS + "/cancel";

	// ---------------- 投注记录 ----------------
	// 代购
	String BI_DAIGOU = DETAILS + "/daigou";
	// 套餐
	String BI_TAOCAN = DETAILS + "/taocan";
	// 追号
	String BI_ZUIHAO = DETAILS + "/zhuihao";
	// 套餐终止
	String BI_STOPTC = DETAILS + "/tcstop";
	// 追号终止
	String BI_STOPZH = DETAILS + "/zhstop";

	// 充值提现
	String BI_CHARGE = DETAILS + "/deposit";
	String BI_TIXIAN = DETAILS + "/withdraw";

	// 中奖
	String BI_AWARD = DETAILS + "/award";
	// 大浮单
	String BI_BIGWIN = DETAILS + "/bigaward";
	// 小浮单
	String BI_SMLWIN = DETAILS + "/smallaward";
	// 送彩礼单
	String BI_SONGCAI = DETAILS + "/present";
	// 成交量
	String BI_SUCCSALE = DETAILS + "/succsale";

}
