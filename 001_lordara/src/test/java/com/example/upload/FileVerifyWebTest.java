/*
 * Starts a small web app whose two endpoints carry @FileVerify and posts multipart requests to it
 * through MockMvc. The properties give the doc type txt and png, at most 3 files, 1 K each and 2 K
 * together, and the /big endpoint raises these limits on its annotation. accepted expects the
 * endpoint to answer with its file count. rejected expects the call to fail with a
 * FileVerifyException and the given message, so each test reads the verdict straight from the
 * request.
 */
package com.example.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.lordara.exception.FileVerifyException;
import com.lordara.verify.FileVerify;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/** The app lives outside com.lordara, so only the auto-configuration can bring the aspect in. */
@SpringBootTest(properties = {"upload.file-type.doc=txt,png", "upload.number=3",
        "upload.one-size=1", "upload.total-size=2", "upload.unit=K"})
@AutoConfigureMockMvc
class FileVerifyWebTest {

    // @SpringBootTest picks this up as the nested configuration of the test, so the context is
    // built from it and from auto-configuration.
    @SpringBootApplication
    @RestController
    static class App {
        /**
         * The annotation gives no limits, so all of them come from the upload.* properties, where
         * 1 K is 1024 bytes: a 1024-byte file passes and a 1025-byte file fails.
         */
        @PostMapping("/files")
        @FileVerify(name = "doc")
        public String files(MultipartFile[] files) {
            return "ok " + files.length;
        }

        /**
         * Each file may be up to 2048 bytes, all files together up to 9216 bytes, and there may be
         * up to 5 files.
         */
        @PostMapping("/big")
        @FileVerify(name = "doc", oneSize = 2, totalSize = 9, number = 5, unit = FileVerify.Unit.K)
        public String big(MultipartFile[] files) {
            return "ok " + files.length;
        }
    }

    // Leading bytes that the type check accepts as png; they are sent under a .bin name to show
    // that the content decides the type.
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    @Autowired
    MockMvc mvc;

    // The part name files binds to the MultipartFile[] parameter; the bytes are all zero, so only
    // the name and size matter.
    static MockMultipartFile file(String name, int size) {
        return new MockMultipartFile("files", name, null, new byte[size]);
    }

    void rejected(String path, String message, MockMultipartFile... files) {
        var req = multipart(path);
        for (MockMultipartFile f : files) {
            req.file(f);
        }
        // MockMvc rethrows the unhandled exception wrapped in a servlet exception, so the verdict
        // is read from its cause.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(req));
        assertEquals(FileVerifyException.class, e.getCause().getClass());
        assertEquals(message, e.getCause().getMessage());
    }

    void accepted(String path, MockMultipartFile... files) throws Exception {
        var req = multipart(path);
        for (MockMultipartFile f : files) {
            req.file(f);
        }
        mvc.perform(req).andExpect(content().string("ok " + files.length));
    }

    // The sizes 16 + 500 + 1024 = 1540 bytes stay under 2048, and 1024 is exactly the per-file
    // limit.
    @Test
    void goodFilesReachTheMethod() throws Exception {
        // png found by content despite its name, txt by its extension
        accepted("/files", new MockMultipartFile("files", "a.bin", null, PNG), file("b.txt", 500), file("c.txt", 1024));
    }

    @Test
    void eachRuleRejectsItsCase() {
        // Four files exceed the count of 3, even though each is one byte.
        rejected("/files", "文件数量最多为3", file("a.txt", 1), file("b.txt", 1), file("c.txt", 1), file("d.txt", 1));
        // A zero-byte file fails even next to a valid one.
        rejected("/files", "文件不可为空", file("a.txt", 1), file("b.txt", 0));
        rejected("/files", "文件类型不支持", file("a.exe", 10));
        // A .txt name is not enough: this content is refused as an unsupported type.
        rejected("/files", "文件类型不支持", new MockMultipartFile("files", "a.txt", null, new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F'}));
        // 1025 bytes is one byte over 1 K.
        rejected("/files", "单个文件过大", file("a.txt", 1025));
        // Each 1000-byte file passes alone, but 3000 bytes exceeds the 2048-byte total.
        rejected("/files", "文件总大小过大", file("a.txt", 1000), file("b.txt", 1000), file("c.txt", 1000));
    }

    @Test
    void annotationValuesWinOverSettings() throws Exception {
        // Four 2048-byte files: each is at the raised limit, 8192 bytes stays under 9216, and 4
        // files are under 5, yet all of these values are above the property limits.
        accepted("/big", file("a.txt", 2048), file("b.txt", 2048), file("c.txt", 2048), file("d.txt", 2048));
        rejected("/big", "单个文件过大", file("a.txt", 2049));
        // Five files pass the count of 5, but 10240 bytes exceeds 9216.
        rejected("/big", "文件总大小过大", file("a.txt", 2048), file("b.txt", 2048), file("c.txt", 2048), file("d.txt", 2048), file("e.txt", 2048));
    }
}
