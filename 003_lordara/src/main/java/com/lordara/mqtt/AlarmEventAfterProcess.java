/*
 * A Spring AOP aspect that hooks into AlarmService.save. It declares the pointcut and an
 * after-advice, and it has the clients manager and alarm mapper beans injected. The advice body is
 * empty, so alarm saving behaves as it would without the aspect.
 */
package com.lordara.mqtt;

import com.lordara.mapper.AlarmMapper;
import com.lordara.ws.ClientsManager;

import javax.annotation.Resource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;

/**
 * <p>
 * AlarmService 保存结束后的切面
 * </p>
 *
 */
@Component
@Aspect
public class AlarmEventAfterProcess {

    @Resource
    private ClientsManager clientsManager;
    @Resource
    private AlarmMapper alarmMapper;

    /**
     * Matches save on AlarmService with any return type and any argument list.
     */
    @Pointcut("execution(* com.lordara.service.AlarmService.save(..))")
    public void point() {

    }

    /**
     * @description 报警保存结束后执行，目前不做处理
     */
    @After("point()")
    public void afterProcess(JoinPoint joinPoint) {
    }
}
