/*
 * Models a server reply holding a list of contract records, parsed by Gson into nested static
 * classes whose fields follow the JSON keys in each @SerializedName. Each ContractListEntity
 * carries one signing event together with its sender (SentUserEntity), a user record
 * (UserInfoEntity) and the contract (ContractEntity). The contract in turn lists its receivers as
 * ReceiveUsersEntity. Fields typed Object take whatever JSON arrives: a number becomes a Double,
 * an object a map, an array a list, and null stays null, so callers must check the type before
 * casting. Primitive fields stay 0 when their key is absent.
 */
package com.cysatec.kinggrid.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DocFileEntity extends BaseEntity {

    /**
     * Null when the reply has no contract_list key. An empty JSON array gives an empty list.
     */
    @SerializedName("contract_list")
    public List<ContractListEntity> contractList;

    /**
     * One contract_list entry. The flat fields describe one signing event for one signer, while
     * sentUser, userInfo and contract nest the sender, a user record and the contract as typed
     * objects.
     */
    public static class ContractListEntity {
        @SerializedName("contractid")
        public String contractid;
        @SerializedName("securityLevel")
        public String securityLevel;
        @SerializedName("contractSearchCode")
        public String contractSearchCode;
        @SerializedName("userid")
        public String userid;
        /**
         * displayOrder, eventType and isDefault are Object, so a JSON number here arrives as a
         * Double and a quoted value as a String.
         */
        @SerializedName("displayOrder")
        public Object displayOrder;
        @SerializedName("eventType")
        public Object eventType;
        /**
         * An int, so an absent key or a null leaves 0, and a JSON number with a fraction makes
         * Gson throw during parsing.
         */
        @SerializedName("id")
        public int id;
        @SerializedName("isDefault")
        public Object isDefault;
        @SerializedName("eventid")
        public String eventid;
        @SerializedName("sentUserid")
        public String sentUserid;
        /**
         * A long, so numbers beyond int range still fit. A null leaves 0, whereas signedTime and
         * viewedTime, typed Object, stay null.
         */
        @SerializedName("sentTime")
        public long sentTime;
        @SerializedName("eventState")
        public String eventState;
        /**
         * eventState and state are Strings here. ReceiveUsersEntity types state as Object, so the
         * same key can yield different Java types.
         */
        @SerializedName("state")
        public String state;
        @SerializedName("sendState")
        public Object sendState;
        @SerializedName("signedTime")
        public Object signedTime;
        @SerializedName("viewedTime")
        public Object viewedTime;
        /**
         * signerName, mobileNumber and email are String, so Gson stores any scalar JSON value as
         * text and throws on an object or array.
         */
        @SerializedName("signerName")
        public String signerName;
        @SerializedName("mobileNumber")
        public String mobileNumber;
        @SerializedName("isFreeSign")
        public String isFreeSign;
        @SerializedName("email")
        public String email;
        @SerializedName("signMarker")
        public Object signMarker;
        @SerializedName("signRealName")
        public Object signRealName;
        @SerializedName("eidRealName")
        public Object eidRealName;
        @SerializedName("signOrder")
        public Object signOrder;
        @SerializedName("signMarkerId")
        public Object signMarkerId;
        /**
         * Reads 0 both when the key is absent and when the server sends 0, so the two cases cannot
         * be told apart after parsing.
         */
        @SerializedName("digitalSignType")
        public int digitalSignType;
        @SerializedName("validateMsgSendTime")
        public Object validateMsgSendTime;
        @SerializedName("agreeTime")
        public Object agreeTime;
        @SerializedName("validateTime")
        public Object validateTime;
        @SerializedName("message")
        public Object message;
        @SerializedName("ipAddress")
        public Object ipAddress;
        @SerializedName("securityCode")
        public Object securityCode;
        @SerializedName("accessCode")
        public Object accessCode;
        /**
         * Typed as SentUserEntity, so Gson builds the nested object field by field. It is null
         * when the key is absent.
         */
        @SerializedName("sentUser")
        public SentUserEntity sentUser;
        /**
         * Inside DocFileEntity, UserInfoEntity means the nested class below, not
         * com.cysatec.kinggrid.entity.UserInfoEntity. The two share a name but not their fields.
         */
        @SerializedName("userInfo")
        public UserInfoEntity userInfo;
        /**
         * Left as Object, so a JSON array arrives as a List of maps rather than as typed position
         * objects.
         */
        @SerializedName("apiSignerEventPositionEntityList")
        public Object apiSignerEventPositionEntityList;
        /**
         * The full contract record. Its receiveUsers list holds one entry per element of the JSON
         * array.
         */
        @SerializedName("contract")
        public ContractEntity contract;

        /**
         * The sender's account record. Only userid, userName, mobile and userState are Strings,
         * and every other field is Object, so numeric values there arrive as Double.
         */
        public static class SentUserEntity {
            @SerializedName("id")
            public Object id;
            @SerializedName("userid")
            public String userid;
            @SerializedName("userName")
            public String userName;
            @SerializedName("password")
            public Object password;
            @SerializedName("realName")
            public Object realName;
            @SerializedName("userType")
            public Object userType;
            @SerializedName("mobile")
            public String mobile;
            @SerializedName("createTime")
            public Object createTime;
            @SerializedName("updateTime")
            public Object updateTime;
            @SerializedName("realAuthState")
            public Object realAuthState;
            @SerializedName("telphone")
            public Object telphone;
            @SerializedName("email")
            public Object email;
            @SerializedName("companyName")
            public Object companyName;
            @SerializedName("idCode")
            public Object idCode;
            @SerializedName("sealPassword")
            public Object sealPassword;
            @SerializedName("personPic")
            public Object personPic;
            @SerializedName("userState")
            public String userState;
            @SerializedName("maxFileSize")
            public Object maxFileSize;
            @SerializedName("mobileToken")
            public Object mobileToken;
            @SerializedName("sealValidtime")
            public Object sealValidtime;
            @SerializedName("sealCheckcode")
            public Object sealCheckcode;
        }

        /**
         * Has the same keys as SentUserEntity, but id and maxFileSize are int, createTime is long,
         * and password, email and mobileToken are String. A non-numeric value for any of the int
         * or long fields therefore makes Gson throw.
         */
        public static class UserInfoEntity {
            @SerializedName("id")
            public int id;
            @SerializedName("userid")
            public String userid;
            @SerializedName("userName")
            public String userName;
            @SerializedName("password")
            public String password;
            @SerializedName("realName")
            public Object realName;
            @SerializedName("userType")
            public Object userType;
            @SerializedName("mobile")
            public String mobile;
            /**
             * A long, so a JSON number too big for int still parses. An absent key leaves 0.
             */
            @SerializedName("createTime")
            public long createTime;
            @SerializedName("updateTime")
            public Object updateTime;
            @SerializedName("realAuthState")
            public Object realAuthState;
            @SerializedName("telphone")
            public Object telphone;
            @SerializedName("email")
            public String email;
            @SerializedName("companyName")
            public Object companyName;
            @SerializedName("idCode")
            public Object idCode;
            @SerializedName("sealPassword")
            public Object sealPassword;
            @SerializedName("personPic")
            public Object personPic;
            @SerializedName("userState")
            public String userState;
            /**
             * An int, so a value with a fraction or beyond int range makes Gson throw. An absent
             * key leaves 0.
             */
            @SerializedName("maxFileSize")
            public int maxFileSize;
            @SerializedName("mobileToken")
            public String mobileToken;
            @SerializedName("sealValidtime")
            public Object sealValidtime;
            @SerializedName("sealCheckcode")
            public Object sealCheckcode;
        }

        /**
         * The contract record. Only contractid, contractState, contractSubject and receiveUsers
         * are typed, and every other field keeps Gson's raw value or null.
         */
        public static class ContractEntity {
            @SerializedName("id")
            public Object id;
            @SerializedName("contractid")
            public String contractid;
            @SerializedName("user")
            public Object user;
            @SerializedName("contractState")
            public String contractState;
            @SerializedName("sentTime")
            public Object sentTime;
            @SerializedName("contractSubject")
            public String contractSubject;
            @SerializedName("contractPath")
            public Object contractPath;
            @SerializedName("contractKey")
            public Object contractKey;
            @SerializedName("cancelReason")
            public Object cancelReason;
            @SerializedName("docuNumb")
            public Object docuNumb;
            @SerializedName("docuTotalPage")
            public Object docuTotalPage;
            @SerializedName("signOrder")
            public Object signOrder;
            @SerializedName("finishTime")
            public Object finishTime;
            @SerializedName("ipAddress")
            public Object ipAddress;
            @SerializedName("certificatePath")
            public Object certificatePath;
            @SerializedName("isApi")
            public Object isApi;
            @SerializedName("location")
            public Object location;
            @SerializedName("signNumb")
            public Object signNumb;
            @SerializedName("cancelFrom")
            public Object cancelFrom;
            @SerializedName("contractExt")
            public Object contractExt;
            @SerializedName("isModifySubject")
            public Object isModifySubject;
            @SerializedName("startTime")
            public Object startTime;
            @SerializedName("remindTime")
            public Object remindTime;
            @SerializedName("expiredInterval")
            public Object expiredInterval;
            @SerializedName("contractMessage")
            public Object contractMessage;
            @SerializedName("expiredTime")
            public Object expiredTime;
            /**
             * Holds one ReceiveUsersEntity per element of the receiveUsers array, and is null when
             * the key is absent.
             */
            @SerializedName("receiveUsers")
            public List<ReceiveUsersEntity> receiveUsers;

            /**
             * A per-receiver event record with the same keys as ContractListEntity. Here sentUser,
             * userInfo and contract are plain Object, so those nested objects arrive as maps and
             * the typed nesting stops at this level.
             */
            public static class ReceiveUsersEntity {
                @SerializedName("id")
                public int id;
                @SerializedName("userid")
                public String userid;
                @SerializedName("eventid")
                public String eventid;
                @SerializedName("contractid")
                public String contractid;
                @SerializedName("eventType")
                public Object eventType;
                @SerializedName("displayOrder")
                public Object displayOrder;
                @SerializedName("eventState")
                public String eventState;
                /**
                 * Object here, unlike the String state in ContractListEntity, so a quoted value
                 * arrives as a String and a bare number as a Double.
                 */
                @SerializedName("state")
                public Object state;
                @SerializedName("signerName")
                public String signerName;
                @SerializedName("signedTime")
                public Object signedTime;
                @SerializedName("digitalSignType")
                public int digitalSignType;
                @SerializedName("signMarker")
                public Object signMarker;
                @SerializedName("signRealName")
                public Object signRealName;
                @SerializedName("eidRealName")
                public Object eidRealName;
                @SerializedName("isDefault")
                public Object isDefault;
                @SerializedName("mobileNumber")
                public String mobileNumber;
                @SerializedName("email")
                public String email;
                @SerializedName("validateTime")
                public Object validateTime;
                @SerializedName("validateMsgSendTime")
                public Object validateMsgSendTime;
                @SerializedName("sentUserid")
                public String sentUserid;
                @SerializedName("sentUser")
                public Object sentUser;
                @SerializedName("userInfo")
                public Object userInfo;
                @SerializedName("sendState")
                public Object sendState;
                /**
                 * A long, like ContractListEntity.sentTime, so an absent or null value leaves 0.
                 */
                @SerializedName("sentTime")
                public long sentTime;
                @SerializedName("viewedTime")
                public Object viewedTime;
                @SerializedName("agreeTime")
                public Object agreeTime;
                @SerializedName("securityCode")
                public Object securityCode;
                @SerializedName("message")
                public Object message;
                @SerializedName("ipAddress")
                public Object ipAddress;
                @SerializedName("accessCode")
                public Object accessCode;
                @SerializedName("apiSignerEventPositionEntityList")
                public Object apiSignerEventPositionEntityList;
                @SerializedName("contractSearchCode")
                public String contractSearchCode;
                @SerializedName("signOrder")
                public Object signOrder;
                @SerializedName("isFreeSign")
                public String isFreeSign;
                @SerializedName("contract")
                public Object contract;
                @SerializedName("signMarkerId")
                public Object signMarkerId;
                @SerializedName("securityLevel")
                public String securityLevel;
            }
        }
    }
}
