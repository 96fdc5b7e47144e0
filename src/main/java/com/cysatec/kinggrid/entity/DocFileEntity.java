package com.cysatec.kinggrid.entity;

import com.google.a.a.c;

import java.util.List;

/**
 * The "contract_list" list is null until assigned. An empty list and a missing list are different
 * states for callers.
 */
public class DocFileEntity extends BaseEntity {

    @c("contract_list")
    public List<ContractListEntity> contractList;

    /**
     * One entry of the list, held in plain public fields with no accessors. Fields typed Object
     * have no fixed shape, so check the runtime type before casting.
     */
    public static class ContractListEntity {
        @c("contractid")
        public String contractid;
        @c("securityLevel")
        public String securityLevel;
        @c("contractSearchCode")
        public String contractSearchCode;
        @c("userid")
        public String userid;
        @c("displayOrder")
        public Object displayOrder;
        @c("eventType")
        public Object eventType;
        /**
         * Primitive fields such as id, sentTime and digitalSignType are 0 until set. A real 0
         * cannot be told apart from an unset one.
         */
        @c("id")
        public int id;
        @c("isDefault")
        public Object isDefault;
        @c("eventid")
        public String eventid;
        @c("sentUserid")
        public String sentUserid;
        @c("sentTime")
        public long sentTime;
        @c("eventState")
        public String eventState;
        @c("state")
        public String state;
        @c("sendState")
        public Object sendState;
        @c("signedTime")
        public Object signedTime;
        @c("viewedTime")
        public Object viewedTime;
        @c("signerName")
        public String signerName;
        @c("mobileNumber")
        public String mobileNumber;
        @c("isFreeSign")
        public String isFreeSign;
        @c("email")
        public String email;
        @c("signMarker")
        public Object signMarker;
        @c("signRealName")
        public Object signRealName;
        @c("eidRealName")
        public Object eidRealName;
        @c("signOrder")
        public Object signOrder;
        @c("signMarkerId")
        public Object signMarkerId;
        @c("digitalSignType")
        public int digitalSignType;
        @c("validateMsgSendTime")
        public Object validateMsgSendTime;
        @c("agreeTime")
        public Object agreeTime;
        @c("validateTime")
        public Object validateTime;
        @c("message")
        public Object message;
        @c("ipAddress")
        public Object ipAddress;
        @c("securityCode")
        public Object securityCode;
        @c("accessCode")
        public Object accessCode;
        /**
         * sentUser is typed as the nested SentUserEntity here, while ReceiveUsersEntity types its
         * own sentUser as Object.
         */
        @c("sentUser")
        public SentUserEntity sentUser;
        /**
         * Inside DocFileEntity, UserInfoEntity means the nested class below, not
         * com.cysatec.kinggrid.entity.UserInfoEntity. The two share a name but not their fields.
         */
        @c("userInfo")
        public UserInfoEntity userInfo;
        @c("apiSignerEventPositionEntityList")
        public Object apiSignerEventPositionEntityList;
        @c("contract")
        public ContractEntity contract;

        /**
         * Nearly every field is Object; only userid, userName, mobile and userState are strings.
         */
        public static class SentUserEntity {
            @c("id")
            public Object id;
            @c("userid")
            public String userid;
            @c("userName")
            public String userName;
            @c("password")
            public Object password;
            @c("realName")
            public Object realName;
            @c("userType")
            public Object userType;
            @c("mobile")
            public String mobile;
            @c("createTime")
            public Object createTime;
            @c("updateTime")
            public Object updateTime;
            @c("realAuthState")
            public Object realAuthState;
            @c("telphone")
            public Object telphone;
            @c("email")
            public Object email;
            @c("companyName")
            public Object companyName;
            @c("idCode")
            public Object idCode;
            @c("sealPassword")
            public Object sealPassword;
            @c("personPic")
            public Object personPic;
            @c("userState")
            public String userState;
            @c("maxFileSize")
            public Object maxFileSize;
            @c("mobileToken")
            public Object mobileToken;
            @c("sealValidtime")
            public Object sealValidtime;
            @c("sealCheckcode")
            public Object sealCheckcode;
        }

        /**
         * Same keys as SentUserEntity, but several fields are typed concretely: id int, createTime
         * long, maxFileSize int, and password, email and mobileToken as String.
         */
        public static class UserInfoEntity {
            @c("id")
            public int id;
            @c("userid")
            public String userid;
            @c("userName")
            public String userName;
            @c("password")
            public String password;
            @c("realName")
            public Object realName;
            @c("userType")
            public Object userType;
            @c("mobile")
            public String mobile;
            @c("createTime")
            public long createTime;
            @c("updateTime")
            public Object updateTime;
            @c("realAuthState")
            public Object realAuthState;
            @c("telphone")
            public Object telphone;
            @c("email")
            public String email;
            @c("companyName")
            public Object companyName;
            @c("idCode")
            public Object idCode;
            @c("sealPassword")
            public Object sealPassword;
            @c("personPic")
            public Object personPic;
            @c("userState")
            public String userState;
            @c("maxFileSize")
            public int maxFileSize;
            @c("mobileToken")
            public String mobileToken;
            @c("sealValidtime")
            public Object sealValidtime;
            @c("sealCheckcode")
            public Object sealCheckcode;
        }

        /**
         * Nested contract record. Here sentTime is Object, while ContractListEntity and
         * ReceiveUsersEntity hold sentTime as long.
         */
        public static class ContractEntity {
            @c("id")
            public Object id;
            @c("contractid")
            public String contractid;
            @c("user")
            public Object user;
            @c("contractState")
            public String contractState;
            @c("sentTime")
            public Object sentTime;
            @c("contractSubject")
            public String contractSubject;
            @c("contractPath")
            public Object contractPath;
            @c("contractKey")
            public Object contractKey;
            @c("cancelReason")
            public Object cancelReason;
            @c("docuNumb")
            public Object docuNumb;
            @c("docuTotalPage")
            public Object docuTotalPage;
            @c("signOrder")
            public Object signOrder;
            @c("finishTime")
            public Object finishTime;
            @c("ipAddress")
            public Object ipAddress;
            @c("certificatePath")
            public Object certificatePath;
            @c("isApi")
            public Object isApi;
            @c("location")
            public Object location;
            @c("signNumb")
            public Object signNumb;
            @c("cancelFrom")
            public Object cancelFrom;
            @c("contractExt")
            public Object contractExt;
            @c("isModifySubject")
            public Object isModifySubject;
            @c("startTime")
            public Object startTime;
            @c("remindTime")
            public Object remindTime;
            @c("expiredInterval")
            public Object expiredInterval;
            @c("contractMessage")
            public Object contractMessage;
            @c("expiredTime")
            public Object expiredTime;
            /**
             * The list is null until assigned; each element is a ReceiveUsersEntity.
             */
            @c("receiveUsers")
            public List<ReceiveUsersEntity> receiveUsers;

            /**
             * Its contract, sentUser and userInfo are Object, so this nesting stops here rather
             * than recursing into ContractEntity again.
             */
            public static class ReceiveUsersEntity {
                @c("id")
                public int id;
                @c("userid")
                public String userid;
                @c("eventid")
                public String eventid;
                @c("contractid")
                public String contractid;
                @c("eventType")
                public Object eventType;
                @c("displayOrder")
                public Object displayOrder;
                @c("eventState")
                public String eventState;
                @c("state")
                public Object state;
                @c("signerName")
                public String signerName;
                @c("signedTime")
                public Object signedTime;
                @c("digitalSignType")
                public int digitalSignType;
                @c("signMarker")
                public Object signMarker;
                @c("signRealName")
                public Object signRealName;
                @c("eidRealName")
                public Object eidRealName;
                @c("isDefault")
                public Object isDefault;
                @c("mobileNumber")
                public String mobileNumber;
                @c("email")
                public String email;
                @c("validateTime")
                public Object validateTime;
                @c("validateMsgSendTime")
                public Object validateMsgSendTime;
                @c("sentUserid")
                public String sentUserid;
                @c("sentUser")
                public Object sentUser;
                @c("userInfo")
                public Object userInfo;
                @c("sendState")
                public Object sendState;
                @c("sentTime")
                public long sentTime;
                @c("viewedTime")
                public Object viewedTime;
                @c("agreeTime")
                public Object agreeTime;
                @c("securityCode")
                public Object securityCode;
                @c("message")
                public Object message;
                @c("ipAddress")
                public Object ipAddress;
                @c("accessCode")
                public Object accessCode;
                @c("apiSignerEventPositionEntityList")
                public Object apiSignerEventPositionEntityList;
                @c("contractSearchCode")
                public String contractSearchCode;
                @c("signOrder")
                public Object signOrder;
                @c("isFreeSign")
                public String isFreeSign;
                @c("contract")
                public Object contract;
                @c("signMarkerId")
                public Object signMarkerId;
                @c("securityLevel")
                public String securityLevel;
            }
        }
    }
}
