/*
 * Runs a Spring Boot web application with one POST route that replies with a text summary of the
 * uploaded multipart files.
 */
package com.lordara.example;

import com.lordara.verify.FileVerify;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * One upload route; the files are checked against upload.* in application.yml and then only listed.
 */
@SpringBootApplication
@RestController
public class UploadExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(UploadExampleApplication.class, args);
    }

    @PostMapping("/upload")
    @FileVerify(name = "image")
    public String upload(MultipartFile[] files) {
        // Two files a.png of 10 bytes and b.png of 20 bytes give "accepted: a.png 10, b.png 20"
        // plus a newline, while an empty array still yields the prefix and the newline.
        return Arrays.stream(files).map(f -> f.getOriginalFilename() + " " + f.getSize())
                .collect(Collectors.joining(", ", "accepted: ", "\n"));
    }
}
