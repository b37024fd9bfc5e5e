/*
 * Exposes REST endpoints under /account for account management: paged search, creation, update,
 * enabling and disabling, Excel export and import, deletion, and a signed password-reset link
 * flow. Each endpoint hands persistence to the account, credential, relation or config service and
 * wraps the outcome in a JsonObject, using code -1 with a message when a request is rejected.
 * Passwords are hashed with the injected PasswordEncoder before they reach the service. The reset
 * flow is a sequence of calls: AccountresetPassword issues links carrying an HMAC-SHA256 sign
 * keyed by signKey, and resetPage and ResetButton each recompute that sign and then require a
 * fresh timestamp.
 */
package com.telrifen.ms.authentication.baseaccount.web;

import com.goldgov.kduck.cache.CacheHelper;
import com.goldgov.kduck.dao.ParamMap;
import com.goldgov.kduck.service.Page;
import com.goldgov.kduck.web.annotation.ModelOperate;
import com.goldgov.kduck.web.annotation.ModelResource;
import com.goldgov.kduck.web.json.JsonObject;
import com.goldgov.kduck.web.json.JsonPageObject;
import com.telrifen.ms.authentication.baseaccount.excelutils.ExcelCell;
import com.telrifen.ms.authentication.baseaccount.excelutils.ExcelExportSXSSF;
import com.telrifen.ms.authentication.baseaccount.excelutils.export.ExcelExport;
import com.telrifen.ms.authentication.baseaccount.excelutils.export.ExcelSheetExport;
import com.telrifen.ms.authentication.baseaccount.service.Account;
import com.telrifen.ms.authentication.baseaccount.service.AccountConfigService;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredential;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredentialService;
import com.telrifen.ms.authentication.baseaccount.service.AccountService;
import com.telrifen.ms.authentication.baseaccount.service.AuditLog;
import com.telrifen.ms.authentication.baseaccount.service.RelationAccount;
import com.telrifen.ms.authentication.baseaccount.service.RelationAccountService;
import com.telrifen.ms.authentication.baseaccount.service.config.AccountSecurityConfig;
import com.telrifen.ms.authentication.baseaccount.service.config.LoginConfig;
import com.telrifen.ms.authentication.baseaccount.service.credential.impl.RandomCredentialGeneratorImpl;
import com.telrifen.ms.authentication.baseaccount.service.credential.random.RandomChar;
import com.telrifen.ms.authentication.baseaccount.util.ExcelTempletExport;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiOperationSupport;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.DynamicParameter;
import io.swagger.annotations.DynamicParameters;
import io.swagger.annotations.DynamicResponseParameters;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping("/account")
@Api(tags ="账户信息")
@ModelResource("账户管理")
public class AccountController {
    /**
     * Cache region evicted by account name when a locked account is re-enabled in updateStatus,
     * together with the matching LOGIN_CAPTCHA entry.
     */
    public static final String AUTHENTICATION_FAIL_CAHCE_NAME = "TELRIFEN_AUTHENTICATION_FAIL_CAHCE_NAME ";
    @Autowired
    private AccountService accountService;
    @Autowired
    private RelationAccountService relationAccountService;
    @Autowired
    private AccountCredentialService accountCredentialService;
    @Autowired
    private AccountConfigService accountConfigService;
    /**
     * Hashes plain-text passwords in saveAccount and ResetButton so the service only ever receives
     * encoded values.
     */
    @Autowired
    PasswordEncoder passwordEncoder;
    //重置链接的签名密钥，未配置时每次启动随机生成
    @Value("${telrifen.authentication.sign-key:${random.value}}")
    private String signKey;
    /**
     * 分页查询账户信息
     * @param displayName 显示名
     * @param accountName 登录名
     * @param phone 手机号
     * @param email 邮箱
     * @param page 分页参数
     * @return
     */
    @ApiOperation(value = "分页查询账户信息",tags = "账户管理",notes = "可根据显示名、登录名、手机号、邮箱、账户状态进行查询")
    @ApiImplicitParams({ @ApiImplicitParam(name = "pageSize", value = "每页显示条数，默认 10", paramType = "query"),
            @ApiImplicitParam(name = "currentPage", value = "当前页", paramType = "query"),
            @ApiImplicitParam(name = "displayName", value = "显示名", paramType = "query"),
            @ApiImplicitParam(name = "accountName", value = "登录名", paramType = "query"),
            @ApiImplicitParam(name = "phone", value = "手机号", paramType = "query"),
            @ApiImplicitParam(name = "email", value = "邮箱", paramType = "query"),
            @ApiImplicitParam(name = "secretLevel", value = "密级等级（1内部2秘密）", paramType = "query"),
            @ApiImplicitParam(name = "accountState", value = "账号状态", paramType = "query")
    })
    @GetMapping("/list")
    @ModelOperate
    public JsonObject listAccount(String displayName,
                                  String accountName, String phone, String email, Integer accountState, Integer secretLevel,
                                  @ApiIgnore Page page){
        // Collects every filter, including the nulls from omitted query parameters, into one map
        // for the service to interpret.
        Map<String, Object> paramMap = ParamMap.create("displayName",displayName)
                .set("accountName",accountName)
                .set("phone",phone)
                .set("email",email)
                .set("accountState",accountState)
                .set("secretLevel",secretLevel)
                .toMap();

        // The Page object is passed to the service and then to JsonPageObject, so paging data and
        // the row list are returned together.
        List<Account> list=accountService.listAccount(paramMap,page);
       return new JsonPageObject(page,list);

    }
    /**
     * 添加账户
     * @param account 传入账户信息
     * @return 响应
     */
    @ApiOperation(value = "增加账户",tags = "账户管理",notes = "创建账户，登录名唯一，创建后不可更改")
    @ApiOperationSupport(order = 10,params = @DynamicParameters(properties = {
            @DynamicParameter(name = "displayName", value = "显示名", required = true, dataTypeClass = String.class, example = "SamK"),
            @DynamicParameter(name="accountName",value = "登陆名",dataTypeClass = String.class,example = "111111"),
            @DynamicParameter(name = "accountState", value = "账户状态", example = "1", required = true, dataTypeClass = String.class),
            @DynamicParameter(name="phone",value = "电话",required = true, dataTypeClass = String.class,example = "0"),
            @DynamicParameter(name="email",value = "邮件",dataTypeClass = String.class,example = "accountFrom"),
            @DynamicParameter(name="description",value = "描述",dataTypeClass = String.class),
            @DynamicParameter(name="password",value = "密码",dataTypeClass = String.class),
            @DynamicParameter(name = "secretLevel", value = "密级等级（1内部2秘密）", dataTypeClass = Integer.class),
          }),author = "SamK",
            responses = @DynamicResponseParameters(properties = {
                    @DynamicParameter(value = "状态码 0为成功，1为失败", name = "code", dataTypeClass = Integer.class),
                    @DynamicParameter(value = "数据集", name = "data"),
                    @DynamicParameter(value = "失败信息", name = "message")
            }),ignoreParameters = {"accountId"})
    @PostMapping("/add")
    @ModelOperate
    public JsonObject saveAccount(@RequestBody Account account){
        //存储账户
        account.setPassword(passwordEncoder.encode(account.getPassword()));
      // The service signals a rejected account, for example a duplicate login name, by returning a
      // message; null means it was stored.
      String  message=accountService.addAccount(account);
      // Any non-null message becomes a failure response with code -1 and that message as its text.
      if(message!=null){
        return new JsonObject(null,-1,message);
      }
        return JsonObject.SUCCESS;
    }

    @PostMapping("/charactersstrength")
    @ApiOperation(value = "验证字符串强度",tags = "账户管理",notes = "验证字符串强度")
    @ApiImplicitParam(name="characters",value = "字符串")
    @ModelOperate
    public JsonObject charactersstrength(String characters){
      // Applies the same policy check as password creation, so a client can test a candidate
      // before submitting it.
      boolean isok= verifyCharacters(characters);
      if(!isok){
          return new JsonObject(null,-1,"强度不符合规格");
      }
      return JsonObject.SUCCESS;
    }
    //验证密码强度
    private boolean verifyCharacters(String characters) {
        //获取密码策略
        AccountSecurityConfig accountSecurityConfig = accountConfigService.loadConfig("ACCOUNT_SECURITY_CONFIG", AccountSecurityConfig.class);
        // Length bounds are inclusive: with min 8 and max 16, a 7-character string fails, while 8
        // or 16 characters go on to the complexity check.
        if(characters.length()<accountSecurityConfig.getPasswordStrength().getMinLength()||characters.length()> accountSecurityConfig.getPasswordStrength().getMaxLength()){return false;

        }
        // The complexity rule expands into one RandomChar per required character class, and the
        // string must satisfy every one; the first class that isType rejects ends the check with
        // false.
        List<RandomChar> randomChar = RandomCredentialGeneratorImpl.getRandomChar(accountSecurityConfig.getPasswordStrength().getComplexityRule());
        for (RandomChar aChar : randomChar) {
            boolean isok= aChar.isType(characters);
            if(!isok){
                return false;
            }
        }


        return true;
    }
    /**
     * 修改账户信息
     * @param  account 输入账户信息
     * @return 响应
     */
    @ApiOperation(value = "更新账户信息",tags = "账户管理",notes = "登录名全局唯一，不可更改")
    @ApiOperationSupport(params = @DynamicParameters(
            properties = {
                    @DynamicParameter(name = "accountId", value = "账户id", required = true, dataTypeClass = String.class),
                    @DynamicParameter(name="displayName" , value="显示名" , required = true, dataTypeClass = String.class, example = "SamK"),
                    @DynamicParameter(name="accountName", value="登录名" , required = true, dataTypeClass = String.class, example = "SamK"),
                    @DynamicParameter(name = "accountState", value = "账户状态", example = "1", required = true, dataTypeClass = Integer.class),
                    @DynamicParameter(name="phone" , value="电话" , required = true, dataTypeClass = String.class, example = "0"),
                    @DynamicParameter(name="email", value="邮件" , dataTypeClass = String.class, example = "accountFrom"),
                    @DynamicParameter(name="depict" , value="描述" , dataTypeClass = String.class),
                    @DynamicParameter(name = "secretLevel", value = "密级等级（1内部2秘密）", dataTypeClass = Integer.class),
                    }
        ),
            order = 61,author = "SamK",
            responses = @DynamicResponseParameters(properties = {
                    @DynamicParameter(value = "状态码 0为成功，1为失败", name = "code", dataTypeClass = Integer.class),
                    @DynamicParameter(value = "数据集", name = "data"),
                    @DynamicParameter(value = "失败信息", name = "message")
            }))
    @PutMapping("/update")
    @ModelOperate
    public JsonObject updateInfo(@RequestBody Account account){
        // Validation failures from the service arrive as RuntimeExceptions; their message becomes
        // a -1 response instead of an error page.
        try {
            accountService.updateAccount(account);
        }catch (RuntimeException message){
            return new JsonObject(null,-1,message.getMessage());

        }

        return JsonObject.SUCCESS;
    }
    /**
     * 修改账户状态状态
     * @param  accountIds 账户id  state 账户状态
     * @return 响应
     */
    @ApiOperation(value = "更新账户启用状态",tags = "账户管理",notes = "通过账户ID更新启用、禁用状态")
    @ApiOperationSupport(
            order = 62,author = "SamK",
            responses = @DynamicResponseParameters(properties = {
                    @DynamicParameter(value = "状态码 0为成功，1为失败", name = "code", dataTypeClass = Integer.class),
                    @DynamicParameter(value = "数据集", name = "data"),
                    @DynamicParameter(value = "失败信息", name = "message")
            }))
    @PutMapping("/state/update")
    @ModelOperate
    public JsonObject updateStatus(@ApiParam(value = "账户ID",allowMultiple = true)@RequestParam(value = "accountIds",required = false) String[] accountIds, @ApiParam(value = "状态")@RequestParam(value = "state",required = false) Integer state, HttpServletRequest request){
        // Loads the current records before any write, so the checks below and the unlock branch
        // later see each account's previous state.
        Map<String, Object> condition = ParamMap.create("accountIds",accountIds).toMap();
        List<Account> accountList = accountService.listAccount(condition);
        LoginConfig loginConfig = accountConfigService.loadConfig("LOGIN_CONFIG", LoginConfig.class);
        LoginConfig.LoginSecurity loginSecurity = loginConfig.getLoginSecurity();
        // A throw inside forEach aborts the whole batch before any update runs, so one locked
        // account in the list leaves every account unchanged.
        try {
            accountList.forEach(x->{
                Integer accountState = x.getAccountState();
                if(accountState == Account.ACCOUNT_STATE_LOCKING){
                    if (state == Account.ACCOUNT_STATE_DISABLED ){
                        throw  new RuntimeException("账户 "+x.getAccountName()+" 处于锁定状态，不可禁用");
                    }
                    // Any locked account in the batch rejects the request whenever manual
                    // unlocking is switched off, even when the target state is not "disabled".
                    if(LoginConfig.STATUS_ENABLE_YES != loginSecurity.getManuallyUnlock()){
                        throw  new RuntimeException("当前未开启手动解锁");
                    }
                }
            });
        }catch (RuntimeException e){
            return new JsonObject(null,-1,e.getMessage());
        }

        // Writes the new state for each requested id one at a time, using a fresh Account that
        // holds only the id and the state.
        Arrays.asList(accountIds).forEach(item->{
            Account account = new Account();
            account.setAccountId(item);
            account.setAccountState(state);
            //修改账号状态
            accountService.update(account);
            // When enabling, an account that was previously locked also has its captcha limit and
            // failure-cache entries cleared, and an unlock audit entry is built for it.
            if(state == Account.ACCOUNT_STATE_ENABLED){
                accountList.stream().filter(x->x.getAccountId().equals(item)).findFirst().ifPresent(x->{
                    // Compares against the state loaded before the update above, which is why
                    // accountList had to be read first.
                    if(x.getAccountState() == Account.ACCOUNT_STATE_LOCKING){
                        CacheHelper.evict("LOGIN_CAPTCHA", x.getAccountName()+".LIMITED");
                        CacheHelper.evict(AUTHENTICATION_FAIL_CAHCE_NAME, x.getAccountName());
                        addLog(x, request);
                    }
                });

            }
        });

        //修改凭证状态
        Integer status = state==Account.ACCOUNT_STATE_ENABLED?AccountCredential.STATE_ENABLE:AccountCredential.STATE_DISABLE;
        // Credentials follow the account: only the enabled state maps to STATE_ENABLE, and any
        // other target state, including locking, disables them.
        Arrays.asList(accountIds).forEach(item->{
            AccountCredential credential = new AccountCredential();
            credential.setAccountId(item);
            credential.setState(status);
            accountCredentialService.updCredential(credential);
        });
        return JsonObject.SUCCESS;
    }

    /**
     * Builds an unlock audit record from the request's remote host, method and URI, with the
     * account's user id and display name.
     */
    private void addLog(Account account, HttpServletRequest request){
        AuditLog auditLog = new AuditLog();
        auditLog.setModuleName("登录登出");
        auditLog.setOperateName("账户解锁");
        auditLog.setIp(request.getRemoteHost());
        auditLog.setMethod(request.getMethod());
        auditLog.setUrl(request.getRequestURI());
        auditLog.setLogType(Integer.valueOf(AuditLog.LOG_TYPE_LOGIN));
        auditLog.setOperateContent("账户 " + account.getAccountName() + " 解锁成功");
        auditLog.setOperateCode("SUCCESS");
        auditLog.setUserId(account.getUserId());
        auditLog.setUserName(account.getDisplayName());
    }

    @GetMapping ("/account/getConfig")
    @ApiOperation(value="是否自动解锁（只有自动解锁时返回true）",tags = "解锁配置")
    @ModelOperate
    public JsonObject getConfig(){
        LoginConfig loginConfig = accountConfigService.loadConfig("LOGIN_CONFIG", LoginConfig.class);
        LoginConfig.LoginSecurity loginSecurity = loginConfig.getLoginSecurity();
        // Returns true only when manual unlocking is off and automatic unlocking is on; every
        // other combination gives false.
        if(loginSecurity.getManuallyUnlock().equals(LoginConfig.STATUS_ENABLE_NO) && loginSecurity.getAutoUnlock().equals(LoginConfig.STATUS_ENABLE_YES)){
            return new JsonObject(true);
        }
        return new JsonObject(false);

    }

    @GetMapping("/account/export")
    @ApiImplicitParam(name = "accountIds",value = "账户id",allowMultiple = true)
    @ApiOperation(value = "导出账户信息", tags = "账户管理",notes = "通过账户id导出Excel")
    @ModelOperate
    public void downloadExcel(String[] accountIds, HttpServletResponse response, HttpServletRequest request) {
        Map<String, Object> accounts = new HashMap<>();
        accounts.put("accountIds", accountIds);
        try {
            // The anonymous ExcelExport defines a single sheet; download drives the callbacks,
            // building the header from setTitle and one row per record from getDataList via
            // buildData.
            ExcelExport excelExport = new ExcelExport() {
                @Override
                public void setSheetList(ExcelExportSXSSF excelExportSXSSF, List<ExcelSheetExport> sheetList) {
                    // setTitle and buildData each add seven cells in the same order, so every
                    // header lines up with its data column.
                    sheetList.add(new ExcelSheetExport<Account>("sheet",excelExportSXSSF) {

                        @Override
                        public void setTitle(List<ExcelCell> row) {
                            //设置字体和背景颜色
                            Consumer<CellStyle>styleFunction = (cellStyle) -> {
                                Font font = excelExportSXSSF.createFont();
                                font.setBold(true);
                                cellStyle.setFont(font);
                                cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
                                cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                            };
                            //表头
                            row.add(new ExcelCell("序号",null,null, BorderStyle.THIN, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,null,false,18,(short) 25,styleFunction));
                            row.add(new ExcelCell("显示名",null,null, BorderStyle.THIN, HorizontalAlignment.CENTER,VerticalAlignment.CENTER,null,false,15,(short) 25,styleFunction));
                            row.add(new ExcelCell("登录名",null,null, BorderStyle.THIN, HorizontalAlignment.CENTER,VerticalAlignment.CENTER,null,false,15,(short) 25,styleFunction));
                            row.add(new ExcelCell("手机号",null,null, BorderStyle.THIN,HorizontalAlignment.CENTER,VerticalAlignment.CENTER,null,false,45,(short) 25,styleFunction));
                            row.add(new ExcelCell("邮箱",null,null, BorderStyle.THIN, HorizontalAlignment.CENTER,VerticalAlignment.CENTER,null,false,30,(short) 25,styleFunction));
                            row.add(new ExcelCell("账户状态",null,null, BorderStyle.THIN,HorizontalAlignment.CENTER,VerticalAlignment.CENTER,null,false,30,(short) 25,styleFunction));
                            row.add(new ExcelCell("账号名（必填）",null,null, BorderStyle.THIN, HorizontalAlignment.CENTER,VerticalAlignment.CENTER,null,false,30,(short) 25,styleFunction));
                        }

                        @Override
                        public List<Account> getDataList() {
                            List<Account> accountList = accountService.listAccount(accounts);
                            // Numbers the rows from 1 by storing "index" on each Account;
                            // buildData then reads it back with data.get("index").
                            int index=1;
                            for(Account account:accountList){
                                account.put("index",index);
                                index ++;
                            }
                            return accountList;
                        }

                        @Override
                        public void buildData(Account data, List<ExcelCell> row) {
                            row.add(new ExcelCell(data.get("index"),null,null, BorderStyle.THIN, HorizontalAlignment.CENTER,VerticalAlignment.CENTER,null,false,null,null));
                            row.add(new ExcelCell(data.getDisplayName(),null,null, BorderStyle.THIN, HorizontalAlignment.CENTER,VerticalAlignment.CENTER,null,false,null,null));
                            row.add(new ExcelCell(data.getAccountName(),null,null, BorderStyle.THIN, HorizontalAlignment.CENTER,VerticalAlignment.CENTER,null,false,null,null));
                            row.add(new ExcelCell(data.getPhone(),null,null, BorderStyle.THIN, HorizontalAlignment.CENTER,VerticalAlignment.CENTER,null,false,null,null));
                            row.add(new ExcelCell(data.getEmail(),null,null, BorderStyle.THIN, HorizontalAlignment.CENTER,VerticalAlignment.CENTER,null,false,null,null));
                            // Only the enabled state prints "启用"; disabled and locked accounts
                            // both print "禁用".
                            row.add(new ExcelCell(data.getAccountState()==Account.ACCOUNT_STATE_ENABLED?"启用":"禁用",null, null,BorderStyle.THIN, HorizontalAlignment.CENTER,VerticalAlignment.CENTER,null,false,null,null));
                            // The last column is left blank on every data row, under the "账号名（必填）"
                            // header.
                            row.add(new ExcelCell("",null,null, BorderStyle.THIN, HorizontalAlignment.CENTER,VerticalAlignment.CENTER,null,false,null,null));
                        }
                    });
                }
                @Override
                public void buildCache(ExcelExportSXSSF excelExportSXSSF) {
                }
            };
            // The workbook is streamed to the response under the title "账户信息"; any failure is
            // wrapped in a RuntimeException instead of producing a JSON error.
            excelExport.download("账户信息", response,request);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("导出账户信息失败", e);
        }
    }
    @PostMapping("/account/import")
    @ApiImplicitParams({@ApiImplicitParam(name = "systemCode", value = "系统编码"),
            @ApiImplicitParam(name = "systemName", value = "系统名称"),})
    @ApiOperation(value = "导入账户信息", tags = "账户管理",notes = "导入Excel")
    @ModelOperate
    public JsonObject saveExcel(String systemName,String systemCode,MultipartFile multipartFile ){
        List<Account> excelparameter=null;
        try {
            // Any read or parse error, from the upload stream or from the template parser, yields
            // the same generic -1 response.
            InputStream inputStream=multipartFile.getInputStream();
            excelparameter = ExcelTempletExport.importExcel(inputStream);
        } catch (Exception e) {
            return new JsonObject(null,-1,"excel转换失败，请核对参数");
        }
        // The service returns null on success; otherwise its messages are joined with commas, for
        // example ["a","b"] becomes "a,b".
        List<String> message= accountService.excelSaveInfo(systemName,systemCode,excelparameter);
        if(message==null){
            return JsonObject.SUCCESS;
        }else {
            return new JsonObject(null,-1,message.stream().collect(Collectors.joining(",")));
        }

    }

    /**
     * 删除账户
     * @param accountIds  账户id
     * @return
     */
    @DeleteMapping("/delete")
    @ApiImplicitParam(name = "accountIds",value = "账户id",allowMultiple = true)
    @ApiOperation(value = "删除账户",tags = "账户管理",notes = "删除账户")
    @ModelOperate
    public JsonObject deleteAccount(String[] accountIds){
        // Deletion is delegated in full and always answers success if the service call does not
        // throw.
        accountService.deleteAccount(accountIds);
        return JsonObject.SUCCESS;
    }
    @GetMapping("/account/resetPassword")
    @ApiImplicitParam(name = "accountIds",value = "账户id",allowMultiple = true)
    @ApiOperation(value = "账户密码重置",tags = "账户管理",notes = "账户密码重置流程")
    @ModelOperate
    public JsonObject AccountresetPassword(String[] accountIds){
        // One timestamp is taken for the whole batch, so every link issued in this call expires at
        // the same moment.
        long 	currentTime= System.currentTimeMillis();
        List<String> urls=new ArrayList<String>();
        Arrays.asList(accountIds).forEach((item) -> {
            Map<String, Object> parameters=new LinkedHashMap<String, Object>();
            parameters.put("accountId",item);
            parameters.put("timeStamp",currentTime);
            // The map is a LinkedHashMap, so the fixed insertion order accountId, timeStamp,
            // saltValue decides the order of the signed string, and that order must match
            // verifySignature.
            parameters.put("saltValue","CHANGE_ME_SALT");
            //账户名称(账户)
            Account account=accountService.getAccount(item);
            // Each returned entry starts with "displayName(accountName)" and two spaces, followed
            // by the reset link for that account.
            StringBuilder builder=new StringBuilder(account.getDisplayName()+"("+account.getAccountName()+")  ");
            builder.append("http://sso.preview.example");
            builder.append("/login/account/account/resetPage?");
            builder.append("accountId=");
            builder.append(parameters.get("accountId"));
            builder.append("&timeStamp=");
            builder.append(parameters.get("timeStamp"));
            StringBuilder parameterJoin=new StringBuilder();
            // Joins the values with '/' and then drops the trailing slash, so for accountId a1 and
            // timeStamp 1700000000000 the signed text is "a1/1700000000000/" followed by the salt
            // literal.
            parameters.forEach((k,y)->{
                parameterJoin.append(y);
                parameterJoin.append('/');
            });
            // Because signKey falls back to a random value at each start, links signed before a
            // restart fail verification afterwards unless the key is configured.
            String signCode= new HmacUtils(HmacAlgorithms.HMAC_SHA_256, signKey).hmacHex(parameterJoin.substring(0,parameterJoin.length()-1));
            builder.append("&sign=");
            builder.append(signCode);
            //将密码重置访问路径返回
            urls.add(builder.toString());
        });

        return new JsonObject(urls);
    }
    /**
     * 账户密码重置发送url地址
     * @param accountId  账户id
     * @return
     */
    @GetMapping("/account/resetPage")
    @ApiImplicitParams({ @ApiImplicitParam(name = "accountId", value = "账户id"),
            @ApiImplicitParam(name = "timeStamp", value = "时间戳"),
            @ApiImplicitParam(name = "sign", value = "签名")})
    @ApiOperation(value = "密码重置页面",tags = "账户管理",notes = "账户密码重置流程")
    @ModelOperate
    public JsonObject resetPage(String accountId,String timeStamp,String sign){
        //验证签名参数是否合法
        boolean isok= verifySignature(accountId,timeStamp,sign);
        // The signature is checked first, so the timestamp is only parsed and compared once it is
        // known to be the signed one.
        if(isok){
            //验证时间是否过期
            boolean time= verifyTime(timeStamp);
            if(time){
                //查询该账户信息是否存在
                Map<String,Object> queryMap=ParamMap.create("accountId",accountId).toMap();
                // A valid, fresh link still fails when the account id matches no stored account.
                Long count=accountService.getCount(queryMap);
                       if(count>0){
                           //返回密码重置页面
                           return  new JsonObject("此处为重置页面url地址");
                       }else {
                           return new JsonObject(null,-1,"查无此人");
                       }
            }else {
                return new JsonObject(null,-1,"签名已过期");
            }
           }else {
                return new JsonObject(null,-1,"签名错误");
           }
        }
    //验证签名
    private boolean verifySignature(String...parameters) {

        // Rebuilds "accountId/timeStamp/salt" exactly as AccountresetPassword joins its map;
        // parameters must be passed in the order accountId, timeStamp, sign.
        StringBuilder builder=new StringBuilder(parameters[0]);
        builder.append("/");
        builder.append(parameters[1]);
        builder.append("/");
        builder.append("CHANGE_ME_SALT");
        //签名
        String signCode=new HmacUtils(HmacAlgorithms.HMAC_SHA_256, signKey).hmacHex(builder.toString());
        return  signCode.equals(parameters[2]);

    }
    //验证时间
    private  boolean verifyTime(String timeStamp) {
        // The timestamp is in milliseconds, as produced by System.currentTimeMillis when the link
        // was issued.
        long oldTimeStamp=Long.parseLong(timeStamp);
        // 获取系统当前时间截
        long nowTimeStamp=System.currentTimeMillis();
        // 计算时间差，单位为分钟
        long  intervalTime = (nowTimeStamp - oldTimeStamp)/(60*1000);
        // Integer division truncates to whole minutes: 14 min 59 s gives 14 and passes, while
        // exactly 15 min gives 15 and fails.
        return  intervalTime<15;

    }

    /**
     * 账户密码重置
     * @param accountId  账户id
     * @return
     */
    @PostMapping("/account/resetButton")
    @ApiImplicitParams({ @ApiImplicitParam(name = "accountId", value = "账户id"),
            @ApiImplicitParam(name = "timeStamp", value = "时间戳"),
            @ApiImplicitParam(name="sign",value = "签名"),
            @ApiImplicitParam(name="password",value = "密码")
    })
    @ApiOperation(value = "密码重置按钮",tags = "账户管理",notes = "密码重置流程")
    @ModelOperate
    public JsonObject ResetButton(String accountId,String timeStamp,String sign,String password){
        //验证签名
        boolean  res=verifySignature(accountId,timeStamp,sign);
        // The submit is a separate request from resetPage, so it repeats the signature and expiry
        // checks before changing the password.
        if(res){
            //验证时间
            boolean isok=verifyTime(timeStamp);
            if(isok){
                // security加密
                accountService.resetAccount(accountId,passwordEncoder.encode(password));
            }else {
                return new JsonObject(null,-1,"签名已过期");
            }
        }else {
            return new JsonObject(null,-1,"签名错误");
        }
        return JsonObject.SUCCESS;
    }

    /**
     * 修改关联账号
     * @param  relationAccount 关联账号信息
     * @return 响应
     */
    @PutMapping("/relation/update")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "relationId", value = "关联id"),
            @ApiImplicitParam(name="accountName", value="显示名"),
    }
    )
    @ApiOperation(value = "修改关联账号",tags = "账户管理",notes = "修改关联账号")
    @ModelOperate
    public JsonObject updatesubAccount(@ApiIgnore @ModelAttribute RelationAccount relationAccount){
        // Binds relationId and the other fields from request parameters via @ModelAttribute and
        // passes the object straight to the service.
        relationAccountService.updRelation(relationAccount);
        return JsonObject.SUCCESS;
    }


    @PutMapping("/resetPassword")
    @ApiOperation(value = "重置密码",tags = "账户管理")
    @ApiImplicitParams(
            @ApiImplicitParam(name="accountIds",value = "账户ID",paramType = "query",required = true,allowMultiple = true)
    )
    public JsonObject resetPassword(String[] accountIds){
        // Delegates the reset for every id with the flag set to false; the new password is chosen
        // inside the service.
        accountService.resetPassword(accountIds,false);
        return JsonObject.SUCCESS;
    }
}
