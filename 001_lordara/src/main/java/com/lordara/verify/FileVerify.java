/*
 * Marks a method whose uploaded file arguments FileVerifyImpl checks before it runs; sizes are
 * counts of a unit, and a default value defers to upload.* properties.
 */
package com.lordara.verify;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.lang.NonNull;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FileVerify {

    /**
     * 放行文件类型
     * 对应yml中fileType的键
     */
    @NonNull
    String name();

    /**
     * 单个文件大小最大值
     * 若不存在则使用yml中部分的
     */
    int oneSize() default 0;

    /**
     * 上传文件总大小最大值
     * 若不存在则使用yml中部分的
     */
    int totalSize() default 0;

    /**
     * 上传文件数量最大值
     * 若不存在则使用yml中部分的
     */
    int number() default 1;

    /**
     * 单位
     * 若不存在则使用yml中部分的
     */
    Unit unit() default Unit.M;

    // Converts a size count to bytes, e.g. M with n=2 gives 2 × 1048576 = 2097152.
    enum Unit {
        /**
         * 兆
         */
        M(1024L*1024),
        /**
         * 千b
         */
        K(1024L);

        private long byteSize;

        Unit(long byteSize) {
            this.byteSize = byteSize;
        }

        /**
         * byteSize is a long, so the product is computed in long: 4096 M gives 4294967296 without
         * int overflow.
         */
        public long getByte(int n){
            return byteSize*n;
        }
    }
}
