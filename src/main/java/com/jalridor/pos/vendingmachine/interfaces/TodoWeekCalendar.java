/*
 * Callback that receives a weekly to-do response, or null when the request fails.
 */
package com.jalridor.pos.vendingmachine.interfaces;

import com.jalridor.pos.vendingmachine.bean.TodoWeekResponse;

public interface TodoWeekCalendar {
    void updateTodoWeekCalendar(TodoWeekResponse response);

}
