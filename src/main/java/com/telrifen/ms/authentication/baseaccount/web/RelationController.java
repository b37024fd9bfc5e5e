/*
 * Serves /relation endpoints that add, delete and list relation records, each tying an account id
 * and account name to a system code, by delegating to RelationAccountService. Adding checks two
 * fields before calling the service and turns a false result into an error. The two delete
 * handlers share a Java name and are told apart by their paths. Listing builds a RelationAccount
 * probe and returns a page of matches.
 */
package com.telrifen.ms.authentication.baseaccount.web;

import com.goldgov.kduck.service.Page;
import com.goldgov.kduck.web.annotation.ModelOperate;
import com.goldgov.kduck.web.annotation.ModelResource;
import com.goldgov.kduck.web.json.JsonObject;
import com.goldgov.kduck.web.json.JsonPageObject;
import com.telrifen.ms.authentication.baseaccount.service.RelationAccount;
import com.telrifen.ms.authentication.baseaccount.service.RelationAccountService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiOperationSupport;
import io.swagger.annotations.DynamicParameter;
import io.swagger.annotations.DynamicParameters;
import io.swagger.annotations.DynamicResponseParameters;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping("/relation")
@Api(tags = "关联账号信息")
@ModelResource("关联账号管理")
public class RelationController {
    /**
     * Injected into the field; this is the only service behind the handlers in this class.
     */
    @Autowired
    private RelationAccountService relationAccountService;
    /**
     * Combined with the class-level mapping, the full path is /relation/relation/add.
     */
    @PostMapping("/relation/add")
    @ApiOperationSupport(order = 33,params = @DynamicParameters(
            properties = {
                    @DynamicParameter(name = "accountId",dataTypeClass = String.class,example = "111111",value = "账户id"),
                    @DynamicParameter(name = "accountName",example = "12345",dataTypeClass = String.class,value = "显示名"),
                    @DynamicParameter(name = "systemCode",dataTypeClass = String.class,example = "0",value = "系统编码"),
                    @DynamicParameter(name = "systemName",dataTypeClass = String.class,example = "0",value = "系统名称"),
            }
    ),
            author = "Alex",
            ignoreParameters = "relationId",
            responses = @DynamicResponseParameters(
                    properties = {
                            @DynamicParameter(value = "状态码 0为成功，1为失败",name = "code",dataTypeClass = Integer.class),
                            @DynamicParameter(value = "数据集",name = "data"),
                            @DynamicParameter(value = "失败信息",name = "message")
                    }
            )
    )
    @ApiOperation(value = "增加关联账号", tags = "账户管理", notes = "增加关联账号")
    @ModelOperate()
    public JsonObject addRelation(@RequestBody RelationAccount account){
        // A null or empty accountName is rejected, but a whitespace-only name passes because the
        // check uses only equals(""). accountId is not checked here.
        if(account.getAccountName()==null || account.getAccountName().equals("")){
            return new JsonObject(null,-1,"信息不能为空");
        }
        // systemCode gets the same check and returns the same -1 response as the name check.
        if(account.getSystemCode()==null || account.getSystemCode().equals("")){
            return new JsonObject(null,-1,"信息不能为空");
        }
        // The Boolean is unboxed by the if below, so the service must return true or false; null
        // would throw a NullPointerException. A false result is reported with code -1 as the
        // account already having an entry in that system.
        Boolean added = relationAccountService.addRelation(account);
        if(added){
            return JsonObject.SUCCESS;
        }
        return new JsonObject(null,-1,"此账户在该系统中已有账号");
    }

    /**
     * DELETE /relation/delete. relationIds comes from request parameters, either repeated or
     * comma-separated, and is null when absent. SUCCESS is returned without checking how many rows
     * were removed.
     */
    @DeleteMapping("/delete")
    @ApiImplicitParam(name = "relationIds",value = "关联id",allowMultiple = true)
    @ApiOperation(value = "删除关联账号", tags = "账户管理", notes = "通过关联id删除关联账号")
    @ModelOperate()
    public JsonObject delRelation( String[] relationIds){
        relationAccountService.delRelation(relationIds);
        return JsonObject.SUCCESS;
    }

    /**
     * This method overloads delRelation by parameter type; Spring routes by path, so the shared
     * name does not affect dispatch. An absent systemCode reaches the service as null.
     */
    @DeleteMapping("/deleteBySystemCode")
    @ApiImplicitParam(name = "systemCode",value = "系统编码")
    @ApiOperation(value = "根据应用删除关联账号", tags = "账户管理", notes = "根据应用删除关联账号")
    @ModelOperate()
    public JsonObject delRelation(String systemCode){
        relationAccountService.delRelationBySystemCode(systemCode);
        return JsonObject.SUCCESS;
    }

    /**
     * 关联账号列表
     * */
    @GetMapping("/get")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "pageSize",value = "每页显示条数，默认 10",paramType = "query"),
            @ApiImplicitParam(name = "currentPage",value = "当前页",paramType = "query"),
            @ApiImplicitParam(name = "accountId",value = "账户Id",paramType = "query"),
            @ApiImplicitParam(name = "accountName",value = "账号名",paramType = "query"),
            @ApiImplicitParam(name = "systemCode",value = "系统编码",paramType = "query")
    })
    @ApiOperation(value = "查找账户下其他系统账号", tags = "账户管理", notes = "根据账户查找账户下其他系统账号")
    @ModelOperate()
    public JsonObject findsubAccount(String accountId, String accountName, String systemCode, @ApiIgnore Page page){
        // The probe carries three optional filters. page is bound from request parameters and kept
        // out of the API docs by @ApiIgnore.
        RelationAccount relationAccount = new RelationAccount();
        relationAccount.setAccountId(accountId);
        relationAccount.setAccountName(accountName);
        relationAccount.setSystemCode(systemCode);
        List<RelationAccount> relationByAccountId = relationAccountService.listRelation(relationAccount,page);
        // The same Page instance goes to the service and then to JsonPageObject, so whatever
        // paging state the service records on it is what the response reports.
        return new JsonPageObject(page,relationByAccountId);
    }
}
