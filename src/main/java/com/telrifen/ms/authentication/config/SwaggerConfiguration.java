/*
 * Publishes Swagger 2 documentation through a single Docket bean for every request handler under
 * com.telrifen.ms.authentication, on any path.
 */
package com.telrifen.ms.authentication.config;

import com.github.xiaoymin.swaggerbootstrapui.annotations.EnableSwaggerBootstrapUI;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * 接口文档：/v2/api-docs，/doc.html；@EnableSwaggerBootstrapUI 生成 @ApiOperationSupport 的动态参数模型（JDK 17 上需 --add-opens java.base/java.lang）
 */
@Configuration
@EnableSwagger2
@EnableSwaggerBootstrapUI
public class SwaggerConfiguration {

    @Bean
    public Docket docket() {
        // Handlers outside the base package, such as the framework's own OAuth endpoints, are left
        // out; the paths are not filtered any further.
        return new Docket(DocumentationType.SWAGGER_2)
                .select()
                .apis(RequestHandlerSelectors.basePackage("com.telrifen.ms.authentication"))
                .paths(PathSelectors.any())
                .build();
    }
}
