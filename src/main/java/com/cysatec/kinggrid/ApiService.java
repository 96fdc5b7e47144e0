package com.cysatec.kinggrid;

import com.google.gson.JsonObject;
import com.cysatec.kinggrid.entity.AddedFileEntity;
import com.cysatec.kinggrid.entity.ApkVersionEntity;
import com.cysatec.kinggrid.entity.BaseEntity;
import com.cysatec.kinggrid.entity.ContactUsers;
import com.cysatec.kinggrid.entity.ContractCreateBean;
import com.cysatec.kinggrid.entity.ContractCreateEntity;
import com.cysatec.kinggrid.entity.ContractEntity;
import com.cysatec.kinggrid.entity.ContractListEntity;
import com.cysatec.kinggrid.entity.FileEditEntity;
import com.cysatec.kinggrid.entity.IdenCodeEntity;
import com.cysatec.kinggrid.entity.LoginEntity;
import com.cysatec.kinggrid.entity.QuickStartEntity;
import com.cysatec.kinggrid.entity.RefuseContractBean;
import com.cysatec.kinggrid.entity.RegisterEntity;
import com.cysatec.kinggrid.entity.ResetPswEntity;
import com.cysatec.kinggrid.entity.SignatureEntity;
import com.cysatec.kinggrid.entity.SignatureOperatorState;
import com.cysatec.kinggrid.entity.TemplEntity;
import com.cysatec.kinggrid.entity.UserBean;
import com.cysatec.kinggrid.entity.UserConfig;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * The interface Api service.
 */
public interface ApiService {
    /**
     * 用户登录
     *
     * @param fields HashMap
     * @return 回调 call
     */
    @FormUrlEncoded
    @POST("mapi/signer/login")
    Call<LoginEntity> loginService(@FieldMap Map<String, Object> fields);

    /**
     * 获取验证码
     *
     * @param fields HashMap
     * @return 回调 call
     */
    @FormUrlEncoded
    @POST("mapi/common/sendVericode")
    Call<IdenCodeEntity> getIdenCodeCall(@FieldMap Map<String, Object> fields);

    /**
     * 检查用户验证码是否有效
     *
     * @param fields HashMap
     * @return 回调 call
     */
    @FormUrlEncoded
    @POST("mapi/common/checkVericode")
    Call<BaseEntity> checkVericode(@FieldMap Map<String, Object> fields);

    /**
     * 验证码登陆
     *
     * @param fields HashMap
     * @return 回调 call
     */
    @FormUrlEncoded
    @POST("mapi/signer/smsLogin")
    Call<LoginEntity> loginServiceByCode(@FieldMap Map<String, Object> fields);

    /**
     * 检查手机号码是否已经注册
     *
     * @param fields HashMap
     * @return 回调 call
     */
    @FormUrlEncoded
    @POST("mapi/common/checkUserSendVericode")
    Call<IdenCodeEntity> getCheckUserIdenCodeCall(@FieldMap Map<String, Object> fields);

    /**
     * 用户注册
     *
     * @param fields HashMap
     * @return 回调 call
     */
    @FormUrlEncoded
    @POST("mapi/signer/create")
    Call<RegisterEntity> registerCall(@FieldMap Map<String, Object> fields);

    /**
     * 获取文档列表
     *
     * @param fields HashMap
     * @return 回调 call
     */
    @FormUrlEncoded
    @POST("mapi/contract/list")
    Call<ContractListEntity> getDocListDate(@FieldMap Map<String, Object> fields);

    /**
     * 获取模版列表
     *
     * @return 回调 call
     */
    @POST("mapi/tpl/list")
    Call<TemplEntity> getTemList();

    /**
     * 忘记密码，重设密码
     *
     * @param fields HashMap
     * @return 回调 call
     */
    @FormUrlEncoded
    @POST("mapi/signer/forgetPassword")
    Call<ResetPswEntity> resetPswService(@FieldMap Map<String, Object> fields);

    /**
     * 上传文件生成签署文件
     * mapi / contract / create
     *
     * @param file 文件地址
     * @return upload file call
     */
    @Multipart
    @POST("mapi/contract/create")
    Call<ContractCreateEntity> uploadContractFile(@Part List<MultipartBody.Part> file);

    /**
     * 选择插入模版
     *
     * @param fields HashMap
     * @return the call 模版列表
     */
    @FormUrlEncoded
    @POST("mapi/tpl/manageList")
    Call<TemplEntity> manageList(@FieldMap Map<String, Object> fields);

    /**
     * 检查更新
     *
     * @param fields HashMap
     * @return ApkVersionEntity call
     */
    @FormUrlEncoded
    @POST("mapi/common/getLastApk")
    Call<ApkVersionEntity> updataApkService(@FieldMap Map<String, Object> fields);

    /**
     * 获取用户信息
     *
     * @return the call 用户信息
     */
    @POST("mapi/signer/signerInfo")
    Call<LoginEntity> getUserInfo();

    /**
     * 上传头像
     * mapi/signer/uploadHeadPicture
     *
     * @return upload file call
     */
    @Multipart
    @POST("mapi/signer/uploadHeadPicture")
    Call<JsonObject> uploadUserHeader(@Part MultipartBody.Part file);

    /**
     * 文档签署请求
     *
     * @param fields HashMap
     * @return 回调结果 ContractCreateBean call
     */
    @FormUrlEncoded
    @POST("mapi/contract/launch")
    Call<ContractCreateBean> contractCreate(@FieldMap Map<String, Object> fields);

    /**
     * 文档签署确认
     *
     * @param fields HashMap
     * @return 回调结果 base entity call
     */
    @FormUrlEncoded
    @POST("mapi/contract/contractConfirm")
    Call<BaseEntity> contractConfim(@FieldMap Map<String, Object> fields);

    /**
     * 根据合同 id 取合同详情
     *
     * @param fields HashMap
     * @return 回调结果 contract entity call
     */
    @FormUrlEncoded
    @POST("mapi/contract/getContractInfo")
    Call<ContractEntity> getContractDetail(@FieldMap Map<String, Object> fields);

    /**
     * 文档拒签
     *
     * @param fields HashMap
     * @return 回调结果 RefuseContractBean call
     */
    @FormUrlEncoded
    @POST("mapi/contract/rejectSignContract")
    Call<RefuseContractBean> contractRefuse(@FieldMap Map<String, Object> fields);

    /**
     * 拒签确认
     *
     * @param fields HashMap
     * @return 回调结果 base entity call
     */
    @FormUrlEncoded
    @POST("mapi/contract/rejectConfirmContract")
    Call<BaseEntity> confrimRefuse(@FieldMap Map<String, Object> fields);

    /**
     * 从模版新建文件
     *
     * @param fields HashMap
     * @return 回调结果 ContractCreateEntity
     */
    @FormUrlEncoded
    @POST("mapi/contract/createWithTpl")
    Call<ContractCreateEntity> createWithTempl(@FieldMap Map<String, Object> fields);

    /**
     * 从插入模版新建文件
     *
     * @param fields HashMap
     * @return 回调结果 ContractCreateEntity
     */
    @FormUrlEncoded
    @POST("mapi/contract/createToTpl")
    Call<ContractCreateEntity> createToTpl(@FieldMap Map<String, Object> fields);

    /**
     * 合同删除接口
     *
     * @param fields HashMap
     * @return 回调结果 BaseEntity
     */
    @FormUrlEncoded
    @POST("mapi/contract/cancelContract")
    Call<BaseEntity> cancelContract(@FieldMap Map<String, Object> fields);

    /**
     * 在线编辑
     *
     * @param fields HashMap
     * @return 回调结果 FileEditEntity
     */
    @FormUrlEncoded
    @POST("mapi/tpl/editOnline")
    Call<FileEditEntity> editOnline(@FieldMap Map<String, Object> fields);
    /**
     * /contract/addDocument/file
     * 新文件添加
     *
     * @param fileType  文件类型facetype
     * @param file      文件
     * @return upload file call
     */
    @Multipart
    @POST("mapi/contract/addDocument/file")
    Call<AddedFileEntity> addDocument(@PartMap Map<String,RequestBody> fileType,@Part List<MultipartBody.Part> file);

    /**
     * /contract/addDocument/tpl
     * 模版文件添加
     *
     * @param parms  key value参数
     * @return  AddedFileEntity
     */
    @FormUrlEncoded
    @POST("mapi/contract/addDocument/tpl")
    Call<AddedFileEntity> addModel(@FieldMap Map<String,Object> parms);

    /**
     * /contract/removeDocument
     * 删除单个文件
     *
     * @param fields  HashMap
     * @return BaseEntity
     */
    @FormUrlEncoded
    @POST("mapi/contract/removeDocument")
    Call<BaseEntity> removeDocument(@FieldMap Map<String, Object> fields);

    /**
     * 获取印章
     *
     * @return 印章列表
     */
    @POST("mapi/seal/getSeals")
    Call<SignatureEntity> getAllSignature();

    /**
     * 设置个人默认印章
     *
     * @param fields HashMap
     * @return 回调结果 SignatureOperatorState
     */
    @FormUrlEncoded
    @POST("mapi/seal/setDefault")
    Call<SignatureOperatorState> setDefaultSignature(@FieldMap Map<String, Object> fields);

    /**
     * 删除印章
     *
     * @param fields HashMap
     * @return 回调结果 SignatureOperatorState
     */
    @FormUrlEncoded
    @POST("mapi/seal/delete")
    Call<SignatureOperatorState> deleteSignature(@FieldMap Map<String, Object> fields);

    /**
     * 添加印章
     * @param fields HashMap
     * @param file   印章文件
     * @return 回调结果 SignatureOperatorState
     */
    @Multipart
    @POST("mapi/seal/add")
    Call<SignatureOperatorState> addSignature(@PartMap Map<String, RequestBody> fields, @Part MultipartBody.Part file);

    /**
     * 查询用户个性化签署流程配置
     * @return 回调结果 UserConfig
     */
    @POST("mapi/signer/getSignerConfig")
    Call<UserConfig> getSignerConfig();

    /**
     * 更新用户个性化签署流程配置
     *
     * @param fields HashMap
     * @return 回调结果 BaseEntity
     */
    @FormUrlEncoded
    @POST("mapi/signer/updateSignerConfig")
    Call<BaseEntity> updateSignerConfig(@FieldMap Map<String, Object> fields);

    /**
     * 用户反馈
     *
     * @param fields HashMap
     * @return 回调结果 BaseEntity
     */
    @FormUrlEncoded
    @POST("mapi/common/createFeedback")
    Call<BaseEntity> uploadFeedback(@FieldMap Map<String, Object> fields);

    /**
     * 更新或重置用户密码
     * @param fields input param
     * @return BaseEntity
     */
    @FormUrlEncoded
    @POST("mapi/signer/updatePassword")
    Call<BaseEntity> updatePswService(@FieldMap Map<String, Object> fields);

    /**
     * 一键体验签署
     *
     * @return QuickStartEntity
     */
    @POST("mapi/contract/experienceSignature")
    Call<QuickStartEntity> quickStart();

    /**
     * 查询个人实名认证信息
     *
     * @return JsonObject
     */
    @POST("mapi/signer/resetUserInfo")
    Call<JsonObject> resetUserInfo();

    /**
     * 提交个人实名认证信息
     * @param fields HashMap
     * @return BaseEntity
     */
    @FormUrlEncoded
    @POST("mapi/signer/submitUserInfo")
    Call<BaseEntity> submitUserCertificationInfo(@FieldMap Map<String, Object> fields);

    /**
     * 通讯录，查询
     * @param fields HashMap
     * @return ContactUsers
     */
    @FormUrlEncoded
    @POST("mapi/linkman/getLinkmans")
    Call<ContactUsers> getUserContacts(@FieldMap Map<String, Object> fields);

    /**
     * 通讯录，添加
     * @param fields HashMap
     * @return UserBean
     */
    @FormUrlEncoded
    @POST("mapi/linkman/add")
    Call<UserBean> addUserContact(@FieldMap Map<String, Object> fields);

    /**
     * 通讯录，更新
     * @param fields HashMap
     * @return UserBean
     */
    @FormUrlEncoded
    @POST("mapi/linkman/update")
    Call<UserBean> updateUserContact(@FieldMap Map<String, Object> fields);

    /**
     * 通讯录，删除
     * @param fields HashMap
     * @return UserBean
     */
    @FormUrlEncoded
    @POST("mapi/linkman/delete")
    Call<UserBean> deleteUserContact(@FieldMap Map<String, Object> fields);

    /**
     * 反写二维码
     * @param fields HashMap
     * @return BaseEntity
     */
    @FormUrlEncoded
    @POST("mapi/common/updateQRCode")
    Call<BaseEntity> updateQRCode(@FieldMap Map<String, Object> fields);

    /**
     * 网页 PC登陆
     * @param fields HashMap
     * @return BaseEntity
     */
    @FormUrlEncoded
    @POST("mapi/common/setQRCodeLoginInfoBySid")
    Call<BaseEntity> loginPC(@FieldMap Map<String, Object> fields);

    /**
     * 取消网页 PC登陆
     * @param fields HashMap
     * @return BaseEntity
     */
    @FormUrlEncoded
    @POST("mapi/common/cancelQRCodeLogin")
    Call<BaseEntity> cancelQRCodeLogin(@FieldMap Map<String, Object> fields);

    /**
     * 身份证识别
     * @param fields 参数
     * @param file 图片文件
     * @return JsonObject
     */
    @Multipart
    @POST("ocr/idcard")
    Call<JsonObject> ocrIdcard(@PartMap Map<String, RequestBody> fields, @Part MultipartBody.Part file);

    /**
     * 人脸识别
     * @param fields params
     * @return JsonObject
     */
    @FormUrlEncoded
    @POST("api/common/realFaceCheck")
    Call<JsonObject> realFaceCheck(@FieldMap Map<String, Object> fields);

    /**
     * 远程 Http 身份证识别
     * @param fields params
     * @return JsonObject
     */
    @FormUrlEncoded
    @POST("api/common/idcardOCR")
    Call<JsonObject> idcardOCR(@FieldMap Map<String, Object> fields);
}
