/*
 * Exposes REST endpoints under /ctrl that forward each call to a remote control service over HTTP
 * and hand back that service's JsonResult body as is. Each handler builds its own RestTemplate,
 * sets a JSON content type and the TOKEN Authorization header, packs its request parameters as
 * strings into a multi-value map, and sends them to a path on remoteUrl. The LAN handler posts to
 * a fixed local address instead. Beyond the constant token and the injected base URL, no state is
 * shared between calls.
 */
package com.lordara.controller;

import com.lordara.util.JsonResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@Api(tags = "控制")
@RestController
@RequestMapping("/ctrl")
public class CtrlController {

    /**
     * Sent unchanged as the Authorization header on every outgoing call, with no scheme prefix
     * added.
     */
    public static final String TOKEN = "<AUTH_TOKEN>";

    @Value("${ctrl-service.remote-url}")
    private String remoteUrl;

    /**
     * 远程控制
     */
    @ApiOperation("远程控制")
    @PostMapping("/ctrl")
    public JsonResult ctrl(@RequestParam Integer id, @RequestParam Boolean publishData) {
        // A new RestTemplate per request means nothing from one call is kept for the next.
        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        MediaType mediaType = MediaType.parseMediaType("application/json;charset=UTF-8");
        headers.setContentType(mediaType);
        headers.add("Authorization", TOKEN);
        MultiValueMap<String, Object> param = new LinkedMultiValueMap<>();
        // Both parameters are required, so Spring rejects a request missing either before this
        // runs, and toString never sees null; the flag travels under key "b".
        param.add("id",id.toString());
        param.add("b",publishData.toString());
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<>(param, headers);
        // With RestTemplate's default error handler, a 4xx or 5xx reply throws here, so only
        // successful bodies are returned, and that body may still be null.
        ResponseEntity<JsonResult> jsonResultResponseEntity = restTemplate.postForEntity(remoteUrl + "/api/ch/ctrl/rmi", request, JsonResult.class);
        return jsonResultResponseEntity.getBody();
    }

    /**
     * 远程控制列表
     */
    @ApiOperation("远程控制列表")
    @GetMapping("/ctrl/list")
    public JsonResult clist() {
        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        MediaType mediaType = MediaType.parseMediaType("application/json;charset=UTF-8");
        headers.setContentType(mediaType);
        headers.add("Authorization", TOKEN);
        // The entity carries only headers, because the GET request has no body.
        HttpEntity<String> request = new HttpEntity<>(headers);
        // exchange is used because getForEntity offers no way to pass these headers.
        ResponseEntity<JsonResult> jsonResultResponseEntity = restTemplate.exchange(remoteUrl + "/api/ch/clist", HttpMethod.GET, request, JsonResult.class);
        return jsonResultResponseEntity.getBody();
        }

    /**
     * 远程控制列表
     */
    @ApiOperation("远程控制列表")
    @GetMapping("/ctrl/list/project")
    public JsonResult clist(@RequestParam Integer projectId) {
        // Although mapped as a GET, this overload forwards a POST with projectId in the body.
        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        MediaType mediaType = MediaType.parseMediaType("application/json;charset=UTF-8");
        headers.setContentType(mediaType);
        headers.add("Authorization", TOKEN);
        MultiValueMap<String, Object> param = new LinkedMultiValueMap<>();
        param.add("projectId",projectId.toString());
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<>(param, headers);
        ResponseEntity<JsonResult> jsonResultResponseEntity = restTemplate.postForEntity(remoteUrl + "/api/ch/ctrl/list/project/rmi", request, JsonResult.class);
        return jsonResultResponseEntity.getBody();
    }

    /**
     * 远程控制
     */
    @ApiOperation("远程控制")
    @PostMapping("/ctrl/lan")
    public JsonResult ctrlLan(@RequestParam Integer id, @RequestParam Boolean publishData) {
        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        MediaType mediaType = MediaType.parseMediaType("application/json;charset=UTF-8");
        headers.setContentType(mediaType);
        headers.add("Authorization", TOKEN);
        MultiValueMap<String, Object> param = new LinkedMultiValueMap<>();
        param.add("id",id.toString());
        param.add("b",publishData.toString());
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<>(param, headers);
        // Unlike ctrl, this ignores remoteUrl and targets a fixed local port, on a path without
        // the /api prefix.
        ResponseEntity<JsonResult> jsonResultResponseEntity = restTemplate.postForEntity("http://localhost:28080/ch/ctrl/rmi", request, JsonResult.class);
        return jsonResultResponseEntity.getBody();
    }
}
