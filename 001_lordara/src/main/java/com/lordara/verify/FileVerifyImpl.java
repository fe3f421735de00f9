/*
 * Runs before each @FileVerify method and rejects the call by throwing FileVerifyException. verify
 * gathers every MultipartFile and MultipartFile[] argument, then checks count, emptiness, type,
 * per-file size and total size in that order, stopping at the first failure. Limits come from the
 * annotation unless it holds its default, in which case UploadProperties supplies them.
 */
package com.lordara.verify;

import com.lordara.common.FileUtil;
import com.lordara.config.UploadProperties;
import com.lordara.exception.FileVerifyException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * 注意：当使用该注释时，方法必须
 * 拥有一个类型为MultipartFile的参数
 */
@Aspect
@Component
public class FileVerifyImpl {

    private static final Logger log = LoggerFactory.getLogger(FileVerifyImpl.class);

    /**
     * Supplies fallback limits and the map of allowed types.
     */
    @Resource
    private UploadProperties properties;

    @Pointcut("@annotation(com.lordara.verify.FileVerify)")
    public void fileVerify(){

    }

    /**
     * Because this is before-advice, a thrown exception stops the annotated method from executing.
     */
    @Before("fileVerify()")
    public void verify(JoinPoint point) throws IOException {

        List<MultipartFile> files = getFiles(point);

        MethodSignature signature = (MethodSignature) point.getSignature();
        Method method = signature.getMethod();
        FileVerify annotation = method.getAnnotation(FileVerify.class);

        String name = annotation.name();
        // The list is compared with FileUtil.getSuffix results, so entries must match what that
        // method returns.
        List<String> suffixList = properties.getFileType().get(name);

        //验证文件数量
        verifyNum(files,annotation);

        //验证文件为空
        verifyEmpty(files);

        //验证文件类型
        verifySuffix(files,suffixList);

        //验证单个文件大小
        verifyOneSize(files,annotation);

        //验证总大小
        verifyTotalSize(files,annotation);
    }

    private void verifyNum(List<MultipartFile> files, FileVerify fileVerify) {
        int number = fileVerify.number();
        // An annotation number of 1 counts as unset: with upload.number=5 it allows 5 files, while
        // number()=3 allows 3.
        number = number == 1 ? properties.getNumber() : number;
        if (files.size() > number){
            throw new FileVerifyException("文件数量最多为" + number);
        }
    }


    private void verifySuffix(List<MultipartFile> files,List<String> suffixList) throws IOException {
        for (MultipartFile file : files) {
            String suffix = FileUtil.getSuffix(file);
            // List.contains uses equals, so the match is exact and case-sensitive.
            if (!suffixList.contains(suffix)){
                throw new FileVerifyException("文件类型不支持");
            }
        }
    }

    private void verifyTotalSize(List<MultipartFile> files, FileVerify fileVerify) {
        int annotationTotalSize = fileVerify.totalSize();
        int propertiesTotalSize = properties.getTotalSize();
        // An annotation value of 0 falls back to the properties and their unit, e.g.
        // upload.totalSize=10 with unit M gives 10485760 bytes.
        long totalSize = annotationTotalSize == 0 ? properties.getUnit().getByte(propertiesTotalSize) :
                fileVerify.unit().getByte(annotationTotalSize);
        // A limit of 0 switches the check off.
        if (totalSize!=0){
            long sum = 0L;
            for (MultipartFile file : files) {
                sum += file.getSize();
            }
            if (sum > totalSize){
                throw new FileVerifyException("文件总大小过大");
            }
        }
    }

    private void verifyOneSize(List<MultipartFile> files,FileVerify fileVerify){
        int annotationOneSize = fileVerify.oneSize();
        FileVerify.Unit annotationUnit = fileVerify.unit();
        int propertiesOneSize = properties.getOneSize();
        FileVerify.Unit propertiesUnit = properties.getUnit();
        // Same fallback as the total: oneSize()=500 with unit K allows 512000 bytes per file.
        long oneSize = annotationOneSize == 0 ? propertiesUnit.getByte(propertiesOneSize) : annotationUnit.getByte(annotationOneSize);
        if (oneSize!=0){
            for (MultipartFile file : files) {
                if (file.getSize() > oneSize){
                    throw new FileVerifyException("单个文件过大");
                }
            }
        }
    }

    /**
     * Single files and array elements are flattened into one list in argument order; other
     * argument types, collections included, are ignored.
     */
    private List<MultipartFile> getFiles(JoinPoint point) {
        Object[] args = point.getArgs();
        ArrayList<MultipartFile> multipartFiles = new ArrayList<>();
        for (Object arg : args) {
            //获取参数中的文件参数
            if (arg instanceof MultipartFile){
                multipartFiles.add((MultipartFile) arg);
            }
            if (arg instanceof MultipartFile[]){
                multipartFiles.addAll(Arrays.asList((MultipartFile[]) arg));
            }
        }
        return multipartFiles;
    }

    private void verifyEmpty(List<MultipartFile> files) {
        // A null single argument never reaches this list, since instanceof is false for null; null
        // array elements do, and the loop rejects them.
        if (files.size() == 0){
            log.warn("上传文件数为0");
            throw new FileVerifyException("文件不可为空");
        }
        for (MultipartFile file : files) {
            if (file == null || file.isEmpty()){
                log.warn("file is empty");
                throw new FileVerifyException("文件不可为空");
            }
        }
    }


}
