package com.jalridor.pos.vendingmachine.bean;

/**
 * tagid: 标签id（全部为0）
 * search_type: todo（待办）taskfile（任务文件）comment（讨论）file（档案）
 * date_from: 2018-05-28
 * date_to: 2018-06-04
 * date_type: to_from（默认）to（to在范围内）from（from在范围内）
 * itemsLimit：3（默认0返回全部）
 * group_type: due_date（截止日期）importance（重要性）
 */

public class TodoWeekRequest {

    public int tagid;
    public String search_type;
    public String date_from;
    public String date_to;
    public String date_type;
    /**
     * itemsLimit is a String here, while the other task requests use an int. Sending "3" limits
     * results; per the header, 0 returns all.
     */
    public String itemsLimit;
    public String group_type;
}
