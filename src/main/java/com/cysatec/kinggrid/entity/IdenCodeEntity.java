/*
 * A reply model for a verification-code request with a numeric result code, message, time and uuid
 * in public fields named after the reply keys. toString prints all four and quotes the three
 * string values.
 */
package com.cysatec.kinggrid.entity;

import java.io.Serializable;

public class IdenCodeEntity implements Serializable {
    /**
     * result_code : 0
     * result_msg : 验证码发送成功
     * result_time : 1496723576
     * uuid : 123132432
     */

    public int result_code;
    public String result_msg;
    public String result_time;
    public String uuid;

    @Override
    public String toString() {
        return "IdenCodeEntity{" +
                "result_code=" + result_code +
                ", result_msg='" + result_msg + '\'' +
                ", result_time='" + result_time + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
