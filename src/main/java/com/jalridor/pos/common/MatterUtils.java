package com.jalridor.pos.common;

/**
 * 工具类
 */

public class MatterUtils {

	//请求数据的限制条数,
	public static final int LIMIT_ASK_MATTER = 10;


	/**
	 * 左菜单点击类型
	 */
	public static enum TodoClickType{
		/**
		 * Declaration order fixes ordinal() and values(). Add new constants at the end so existing
		 * ordinals stay the same.
		 */
		TYPE_AT,  // @我的
		TYPE_DISCUSS, // 讨论组
		TYPE_VIEWED, // 我浏览过的
		TYPE_FAVOURITE, // 我收藏的
		TYPE_Label, // 来自其他标签
		TYPE_RECENT_ADD, // 最近添加
		TYPE_TODAY,// 今天到期
		TYPE_OVERDUE, // 逾期
		TYPE_ZUIJIN,  // 最近
		TYPE_UNSCHEDULED, // 未安排日期的
		TYPE_JOIN, // 我参与的
		TYPE_SEARCH, // 搜索
	}

	/**
	 * 事项网络操作类型
	 */
	public static enum OperateTypeMatter{
		MATTER_REFUSED,
		MATTER_ACCEPTED,
		MATTER_COMPLETE,
		MATTER_FINISH,
		MATTER_RESTART,
		MATTER_ARCHIVE,
		MATTER_ADD_MEMBER,
		MATTER_UPDATE,   // 编辑事项
		MATTER_ADD,
		MATTER_DELETE
	}

	/**
	 * 标签网络操作类型
	 */
	public static enum OperateTypeTag{
		TAG_MUTE_STATUS,
		TAG_ADD,
		TAG_UPDATE,
		TAG_REFUSED
	}

}
