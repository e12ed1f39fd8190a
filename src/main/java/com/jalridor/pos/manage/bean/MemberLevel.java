/*
 * Holds the request and response types for fetching member levels, plus the Level type itself.
 * Level is Serializable, so it can pass through Java serialization. Its toString is meant for
 * logging.
 */
package com.jalridor.pos.manage.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberLevel {

    public static class MemberLevelRequest{
        public String userid;
        public int stores_id;
    }

    public static class MemberLevelResponse extends BaseResponse
    {
        public ArrayList<Level> list;
    }

    public static class Level implements Serializable {

        public String type_id;
        public int memclass_id;//会员等级ID号
        public String memclassname;//标签名称
        public String memclassbrief;//标签简写
        public String memclassdesc;//等级备注
        public int memclass_count;//标签数量
        public boolean isSelect;

        /**
         * type_id is left out here, so two Levels that differ only in type_id print the same text.
         */
        @Override
        public String toString() {
            return "Level{" +
                    "memclass_id=" + memclass_id +
                    ", memclassname='" + memclassname + '\'' +
                    ", memclassbrief='" + memclassbrief + '\'' +
                    ", memclassdesc='" + memclassdesc + '\'' +
                    ", memclass_count=" + memclass_count +
                    ", isSelect=" + isSelect +
                    '}';
        }
    }

}
