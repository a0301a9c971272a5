/*
 * Client-side calls to the app's HTTP back end, plus one IP-location lookup. Most methods copy
 * their arguments into a map under lowercased keys and build a signature string from a chosen
 * subset of those keys. They pass that string through RSA.encrypt and add the result as "sign",
 * then send the map through AjaxHandler, or through ImageUpLoad when pictures go along. The
 * signing subset is sorted alphabetically and each present value is joined as name=value&, so any
 * field put into the map after that string is built travels unsigned. The class keeps no state of
 * its own; the only shared state it touches is ParameterConfig.Url_Type, which GetNearbyUserCount2
 * writes when it fails. Failures come back as an "exception" map entry, as exception text in place
 * of the response, or as an empty string or map, depending on the method.
 */
package com.obnorio.hanetong.web_service;

import android.annotation.SuppressLint;
import android.util.Log;

import com.obnorio.hanetong.bean.Picture;
import com.obnorio.hanetong.controller.ImageUpLoad;
import com.obnorio.hanetong.model.ParameterConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so an instance created only to reach getLocation, UpdateLocation,
 * Integration, the no-argument Sweepstakes or Order carries nothing between calls and can be
 * thrown away afterwards.
 */
public class AccessInterface {

    /**
     * 通过IP定位获取经纬度
     *
     * @return 经纬度
     */
    public Map<String, String> getLocation() {
        // On success the map holds exactly Longitude and Latitude. On a JSON failure it also holds
        // exception, next to any coordinate stored before the failure.
        Map<String, String> map = new HashMap<>();
        // Unlike every back-end call below, this request carries its parameters in the query
        // string, is sent with get() rather than post(), and has no sign field.
        AjaxHandler ajxaManager = new AjaxHandler("http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK&coor=bd09ll", "utf-8");
        try {
            // The whole response is read as one string before parsing. Only JSONException is
            // caught here, unlike the catch-all handlers in the other methods.
            String return_data = ajxaManager.get();
            JSONObject jsonObject = new JSONObject(return_data);
            // content is read with get() and rebuilt from its toString() form, so it must itself
            // serialise to a JSON object or the parse throws.
            JSONObject jsonObject1 = new JSONObject(jsonObject.get("content").toString());
            // point is reached the same way, one level deeper inside content; a response without
            // content.point ends in the catch with no coordinates stored.
            JSONObject jsonObject2 = new JSONObject(jsonObject1.get("point").toString());
            // x is stored as Longitude and y as Latitude. If y is missing, Longitude is already in
            // the map when the exception entry is added, so callers should test for exception
            // first.
            map.put("Longitude", jsonObject2.getString("x"));
            map.put("Latitude", jsonObject2.getString("y"));
        } catch (JSONException e) {
            e.printStackTrace();
            // The exception is printed and also returned as text, so callers can tell a failed
            // lookup from a successful one without reading the log.
            map.put("exception", e.toString());
        }
        return map;
    }

    /*手机客户端登录*/
    @SuppressLint("DefaultLocale")
    public static Map<String, String> Login(String PhoneNo, String Password, String RegisterId,String UserLongitude,String UserLatitude) {
        // Result keys on success are data, Code and Message. Any exception on the way leaves those
        // that were already stored and adds exception.
        Map<String, String> return_map = new HashMap<>();
        try {
            // Names of the signed parameters, lowercased so they match the map keys used below and
            // the loop can look each one up directly.
            String[] arr = new String[]{"PhoneNo".toLowerCase(), "Password".toLowerCase(), "RegisterId".toLowerCase(),"UserLongitude".toLowerCase(),"UserLatitude".toLowerCase()};//需要进行验证的参数
            // Sorting fixes the signing order regardless of how the array was written. Here it
            // yields password, phoneno, registerid, userlatitude, userlongitude ("userla" sorts
            // before "userlo").
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Account/Login/", "utf-8");

            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            // The MD5 digest replaces the raw password in the map, so both the posted field and
            // the signed string carry the digest and the plain password never enters the request.
            map.put("Password".toLowerCase(), MD5.string2MD5(Password));//md5
            map.put("RegisterId".toLowerCase(), RegisterId);
            map.put("UserLongitude".toLowerCase(), UserLongitude);
            map.put("UserLatitude".toLowerCase(), UserLatitude);
            // Accumulates the string handed to RSA.encrypt; the server presumably rebuilds the
            // same string from the posted fields, so its format must stay exactly name=value& in
            // sorted order.
            String temp_sign = "";
            // Walks the sorted names, appending name=value& for each one whose value is not null;
            // the trailing & after the last pair is kept. Example: phone "a", RegisterId null,
            // latitude "2", longitude "1" gives
            // password=<digest>&phoneno=a&userlatitude=2&userlongitude=1&.
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            // sign is added only after the string is complete, so the sign field itself is not
            // part of what it signs. The map now holds the five parameters plus sign.
            map.put("sign", RSA.encrypt(temp_sign));//验证sign
            // The text returned by post() is parsed as a JSON object that must contain both data
            // and code, or getString throws and the catch takes over.
            String result = ajxaManager.post(map);
            JSONObject jsonObject = new JSONObject(result);
            // data is copied through as its string form, so a nested object or array in data
            // reaches the caller still serialised and must be parsed again there.
            return_map.put("data", jsonObject.getString("data"));//data
            JSONObject jsonObject1 = null;
            // code holds a second JSON object serialised as a string, which is why it is read with
            // getString and parsed a second time to reach Code and Message.
            jsonObject1 = new JSONObject(jsonObject.getString("code"));
            return_map.put("Code", jsonObject1.getString("Code"));//code中的code
            return_map.put("Message", jsonObject1.getString("Message"));//code中的Message
        } catch (Exception e) {
            // Callers tell failure by the presence of exception. The text is the exception's
            // toString(), class name and message together.
            return_map.put("exception", e.toString());
        }
        return return_map;
    }

    /**
     * 发送短信验证码
     *
     * @param PhoneNo 手机号
     * @return 请求结果
     */
    public static Map<String, String> GetValidateCode(String PhoneNo) {
        // Same request, sign and parse sequence as Login, with a single signed field; a successful
        // result has data, Code and Message, a failed one has exception.
        Map<String, String> return_map = new HashMap<>();
        try {
            // With one signed name the sorted order is trivial, and the signed string is
            // phoneno=<number>& when PhoneNo is not null.
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Account/GetValidateCode/", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            String temp_sign = "";
            //生成签名加密
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            // The map posted carries exactly two fields, phoneno and sign.
            map.put("sign", RSA.encrypt(temp_sign));//添加加密的Sign字段
            String result = ajxaManager.post(map);
            JSONObject jsonObject = new JSONObject(result);
            return_map.put("data", jsonObject.getString("data"));//data

            JSONObject jsonObject1 = null;
            // As in Login, code is itself serialised JSON and needs its own parse to expose Code
            // and Message.
            jsonObject1 = new JSONObject(jsonObject.getString("code"));
            return_map.put("Code", jsonObject1.getString("Code"));
            return_map.put("Message", jsonObject1.getString("Message"));
        } catch (Exception e) {
            return_map.put("exception", e.toString());
        }
        return return_map;
    }

    /**
     * 用户注册
     *
     * @param PhoneNo
     * @return 请求结果
     */
    public static Map<String, String> Register(String PhoneNo, String Password, String DistrictNo, String ValidateCode) {
        // Registers a phone number. The password is hashed before it is sent or signed, just as in
        // Login, so both methods send the same digest for the same password.
        Map<String, String> return_map = new HashMap<>();
        try {
            // Sorted, these become districtno, password, phoneno, validatecode, which is the order
            // the pairs appear in the signed string.
            String[] arr = new String[]{"PhoneNo".toLowerCase(), "Password".toLowerCase(), "DistrictNo".toLowerCase(), "ValidateCode".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Account/Register/", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            // Hashing happens before the signing loop, so the signed pair is password=<digest>,
            // matching what is posted.
            map.put("Password".toLowerCase(), MD5.string2MD5(Password));//md5加密
            map.put("DistrictNo".toLowerCase(), DistrictNo);
            map.put("ValidateCode".toLowerCase(), ValidateCode);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            // Four parameters plus sign are posted; every argument is covered by the signature.
            map.put("sign", RSA.encrypt(temp_sign));//添加加密的Sign字段
            String result = ajxaManager.post(map);
            JSONObject jsonObject = new JSONObject(result);
            return_map.put("data", jsonObject.getString("data"));//data
            JSONObject jsonObject1 = null;
            // Code and Message come from the nested object; data is copied from the outer object
            // beforehand, so a missing code still leaves data in the result next to exception.
            jsonObject1 = new JSONObject(jsonObject.getString("code"));
            return_map.put("Code", jsonObject1.getString("Code"));
            return_map.put("Message", jsonObject1.getString("Message"));
        } catch (Exception e) {
            return_map.put("exception", e.toString());
        }
        return return_map;
    }

    /**
     * 用户登录信息获取快递=v=
     *
     * @param Salt 盐
     * @return 请求结果
     */
    public static String GetExpressInfo(String Salt) {
        // Returns the text from post() unparsed; any exception leaves it as the empty string it
        // starts with, so an empty result covers both failure and an empty reply.
        String result = "";
        try {
            String[] arr = new String[]{"Salt".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/ExpressInfo/GetExpressInfo/", "utf-8");
            Map<String, String> map = new HashMap<>();
            // The salt is replaced by its MD5 digest before signing, so the posted salt field and
            // the signed pair salt=<digest>& both carry the digest, not the caller's value.
            map.put("Salt".toLowerCase(), MD5.string2MD5(Salt));
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            // Only two fields leave the device here: salt (hashed) and sign.
            map.put("sign", RSA.encrypt(temp_sign));//添加加密的Sign字段
            result = ajxaManager.post(map);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Checks a verification code for a phone number, signing the fields in the order phoneno,
     * validatecode. On success the map holds data, Code and Message; on failure it holds whatever
     * was stored plus exception.
     */
    public static Map<String, String> ValidateVC(String PhoneNo, String ValidateCode) {
        Map<String, String> return_map = new HashMap<>();
        try {
            // Two signed names; sorting leaves phoneno before validatecode since 'p' precedes 'v'.
            String[] arr = new String[]{"PhoneNo".toLowerCase(), "ValidateCode".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Account/ValidateVC/", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("ValidateCode".toLowerCase(), ValidateCode);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));//添加加密的Sign字段
            String result = ajxaManager.post(map);
            // Parsing follows the same data-then-nested-code layout as Login and Register.
            JSONObject jsonObject = new JSONObject(result);
            return_map.put("data", jsonObject.getString("data"));//data
            JSONObject jsonObject1 = null;
            jsonObject1 = new JSONObject(jsonObject.getString("code"));
            return_map.put("Code", jsonObject1.getString("Code"));
            return_map.put("Message", jsonObject1.getString("Message"));
        } catch (Exception e) {
            return_map.put("exception", e.toString());
        }
        return return_map;
    }


    /**
     * 用户登录后更新定位
     *
     * @param PhoneNo       手机号
     * @param UserLongitude 经度
     * @param UserLatitude  纬度
     * @return 请求结果
     */
    public Map<String, String> UpdateLocation(String PhoneNo, String UserLongitude, String UserLatitude) {
        // The map gets no entries from the response: it is empty after a completed post and holds
        // only exception after a failure. Callers can read an empty map as success.
        Map<String, String> return_map = new HashMap<>();
        try {
            // Sorted signing order is phoneno, userlatitude, userlongitude; latitude precedes
            // longitude for the same "userla" before "userlo" reason as in Login.
            String[] arr = new String[]{"PhoneNo".toLowerCase(), "UserLongitude".toLowerCase(), "UserLatitude".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Account/UpdateLocation/", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("UserLongitude".toLowerCase(), UserLongitude);
            map.put("UserLatitude".toLowerCase(), UserLatitude);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            // All three arguments are signed; the map sent holds them plus sign.
            map.put("sign", RSA.encrypt(temp_sign));
            // The reply text is assigned to a local and goes no further, so the caller learns only
            // whether an exception was thrown.
            String result = ajxaManager.post(map);
        } catch (Exception e) {
            return_map.put("exception", e.toString());
        }
        return return_map;
    }

    /**
     * 积分兑换物票
     *
     * @param Integration 积分参数
     * @return 参数:申请是否成功
     */
    public Map<String, String> Integration(String Integration) {
        // Instance method with the same data, Code and Message result layout as Login. Failure
        // adds exception.
        Map<String, String> return_map = new HashMap<>();
        try {
            // The single signed field is integration, so the signed string is integration=<value>&
            // when the argument is not null.
            String[] arr = new String[]{"Integration".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/AssetsManage/Integration/", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("Integration".toLowerCase(), Integration);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            String result = ajxaManager.post(map);
            JSONObject jsonObject = new JSONObject(result);
            return_map.put("data", jsonObject.getString("data"));
            // Reads the nested code object in one step instead of first assigning null, with the
            // same effect as the other parsers.
            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("code"));
            return_map.put("Code", jsonObject1.getString("Code"));
            return_map.put("Message", jsonObject1.getString("Message"));
        } catch (Exception e) {
            return_map.put("exception", e.toString());
        }
        return return_map;
    }

    /**
     * 获取抽奖
     *
     * @param PhoneNo 用户参数
     * @return 参数:抽中多少积分
     */
    public static String Sweepstakes(String PhoneNo) {
        // Signed variant of the draw request. It returns the reply text unparsed, or "" when
        // anything throws, since the catch block does nothing.
        String result = "";
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/AssetsManage/Sweepstakes/", "utf-8");
            Map<String, String> map = new HashMap<>();
            // The phone number is the only field and the only signed name, so the map posted is
            // phoneno plus sign.
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 没有用户参数的抽奖
     *
     * @return 参数:抽中多少积分
     */
    public String Sweepstakes() {
        // Posts to the same draw endpoint as the overload above, but with an empty map and no sign
        // field at all, so the server receives no parameters.
        String result = "";
        try {
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/AssetsManage/Sweepstakes/", "utf-8");
            Map<String, String> map = new HashMap<>();
            result = ajxaManager.post(map);
        } catch (Exception e) {
        }
        // As in the signed overload, a failure is indistinguishable from an empty reply because
        // result keeps its initial "".
        return result;
    }


    /**
     * 版本更新
     *
     * @param Vnumber 版本号
     * @param Vtype   版本类型（0：Android，1：IOS）
     * @return 参数:app下载路径
     */
    public static String VersionUpdate(String Vnumber, String Vtype) {
        // No signing step: the map carries only vnumber and vtype, and the reply text is returned
        // as is, or "" on failure.
        String result = "";
        try {
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Account/VersionUpdate/", "utf-8");
            Map<String, String> map = new HashMap<>();
            // Keys are lowercased like everywhere else, so the server sees vnumber and vtype
            // rather than the mixed-case names.
            map.put("Vnumber".toLowerCase(), Vnumber);
            map.put("Vtype".toLowerCase(), Vtype);
            result = ajxaManager.post(map);
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * 获取下单流程
     *
     * @return 参数:下单流程
     */
    public String Order() {
        // Posts an empty, unsigned map and returns the reply text, or "" if the call throws.
        String result = "";
        try {
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/OrderList/Order/", "utf-8");
            Map<String, String> map = new HashMap<>();
            result = ajxaManager.post(map);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 新增地址
     *
     * @param PhoneNo      手机号
     * @param PostName     姓名/收件人/赠送对象
     * @param PostPhoneNo  收件人电话/赠送对象手机号
     * @param DistrictName 小区名称
     * @param Address      地址
     * @param ServiceAdd   城市码
     * @param AddType      类型 0同城，1跨城，2候鸟
     * @return 参数:新增地址
     */
    public static String addAddress(String PhoneNo, String PostName, String PostPhoneNo, String DistrictName, String Address, String ServiceAdd, int AddType) {
        // Adds a delivery address and returns the reply text, or "" on failure. Every one of the
        // seven arguments is signed.
        String result = "";
        try {
            // After sorting the signing order is address, addtype, districtname, phoneno,
            // postname, postphoneno, serviceadd; "address" precedes "addtype" because 'r' comes
            // before 't'.
            String[] arr = new String[]{"PhoneNo".toLowerCase(), "PostName".toLowerCase(), "PostPhoneNo".toLowerCase(), "DistrictName".toLowerCase(),
                    "Address".toLowerCase(), "ServiceAdd".toLowerCase(), "AddType".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/ExpressInfo/AddAddress/", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("PostName".toLowerCase(), PostName);
            map.put("PostPhoneNo".toLowerCase(), PostPhoneNo);
            map.put("DistrictName".toLowerCase(), DistrictName);
            map.put("Address".toLowerCase(), Address);
            map.put("ServiceAdd".toLowerCase(), ServiceAdd);
            // The int is turned into text by concatenation, so AddType 2 is sent and signed as
            // "2". Being a primitive it can never be null, so addtype is always included in the
            // signed string.
            map.put("AddType".toLowerCase(), AddType + "");
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            // The map posted holds the seven parameters plus sign.
            result = ajxaManager.post(map);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取地址
     *
     * @param PhoneNo 手机号
     * @return 参数:获取地址
     */
    public static String getAddress(String PhoneNo) {
        // Failures are written to standard output with a prefix and "" is returned, so callers see
        // the same value as for an empty reply.
        String result = "";
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            // Same single-field signed request as GetUserGift and getPersonInfo, aimed at the
            // address lookup endpoint.
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/ExpressInfo/GetAddress/", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            System.out.println("getAddress异常:" + e.toString());
        }
        return result;
    }

    /**
     * 删除地址
     *
     * @param PhoneNo 手机号
     * @return 参数:删除结果
     */
    public static String deleteAddress(String PhoneNo, String UAid) {
        // Returns the reply text, or "" on failure; both arguments are signed.
        String result = "";
        try {
            // Sorted order is phoneno, uaid, so the signed string reads
            // phoneno=<phone>&uaid=<id>&.
            String[] arr = new String[]{"PhoneNo".toLowerCase(), "UAid".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/ExpressInfo/DeleteAddress/", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("UAid".toLowerCase(), UAid);//UAid 就是ID
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 更新地址
     *
     * @param PhoneNo      用户ID
     * @param UAid         唯一ID
     * @param PostName     收件人
     * @param PostPhoneNo  收件人电话
     * @param DistrictName 小区名字
     * @param Address      具体地址
     * @param ServiceAdd   城市码
     * @return 参数:更新结果
     */
    public static String updataAddress(String PhoneNo, String UAid, String PostName, String PostPhoneNo, String DistrictName, String Address, String ServiceAdd) {
        // Updates an existing address identified by UAid. Unlike addAddress it carries no address
        // type, and it posts to the ChangeAddress endpoint.
        String result = "";
        try {
            // Sorted signing order is address, districtname, phoneno, postname, postphoneno,
            // serviceadd, uaid; uaid sorts last because 'u' follows every other first letter here.
            String[] arr = new String[]{"PhoneNo".toLowerCase(), "UAid".toLowerCase(), "PostName".toLowerCase(),
                    "PostPhoneNo".toLowerCase(), "DistrictName".toLowerCase(), "Address".toLowerCase(), "ServiceAdd".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/ExpressInfo/ChangeAddress/", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("UAid".toLowerCase(), UAid);
            map.put("PostName".toLowerCase(), PostName);
            map.put("PostPhoneNo".toLowerCase(), PostPhoneNo);
            map.put("DistrictName".toLowerCase(), DistrictName);
            map.put("Address".toLowerCase(), Address);
            map.put("ServiceAdd".toLowerCase(), ServiceAdd);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            // The reply is returned as text; any exception leaves it as "".
            result = ajxaManager.post(map);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 根据小区码获取配送点信息
     *
     * @param DistrictNo 行政区码
     * @return 参数:配送点信息
     */
    public static Map<String, String> GetServicePoint(String DistrictNo) {
        // Returns the first service point listed in data, field by field, plus Code and Message.
        // Any failure, including a reply with no points, leaves the fields stored so far and adds
        // exception.
        Map<String, String> return_map = new HashMap<>();
        try {
            // A single signed name, so the signed string is districtno=<code>&.
            String[] arr = new String[]{"DistrictNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Account/GetServicePoint/", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("DistrictNo".toLowerCase(), DistrictNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            String result = ajxaManager.post(map);
            JSONObject jsonObject = new JSONObject(result);
            // data must be a JSON array; only element 0 is read. An empty array makes
            // getJSONObject(0) throw, which lands in the catch before any field is stored.
            JSONObject jsonObject2 = jsonObject.getJSONArray("data").getJSONObject(0);
            // Each of the seven fields is trimmed of surrounding whitespace, so a value such as "
            // 12 " is stored as "12". The map keys mirror the JSON field names exactly.
            return_map.put("Sid", jsonObject2.getString("Sid").toString().trim());
            return_map.put("ServiceNo", jsonObject2.getString("ServiceNo").toString().trim());
            return_map.put("DistrictNo", jsonObject2.getString("DistrictNo").toString().trim());
            return_map.put("ServiceName", jsonObject2.getString("ServiceName").toString().trim());
            return_map.put("ServiceLongitude", jsonObject2.getString("ServiceLongitude").toString().trim());
            return_map.put("ServiceLatitude", jsonObject2.getString("ServiceLatitude").toString().trim());
            return_map.put("ServiceAddress", jsonObject2.getString("ServiceAddress").toString().trim());
            // code is parsed after the data fields, so a reply whose code fails to parse still
            // hands back all seven point fields next to exception.
            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("code"));
            return_map.put("Code", jsonObject1.getString("Code"));
            return_map.put("Message", jsonObject1.getString("Message"));
        } catch (Exception e) {
            return_map.put("exception", e.toString());
        }
        return return_map;
    }

    /**
     * 用户签到
     *
     * @return 参数:data
     */
    public static Map<String, String> UserSignIn(String PhoneNo, String IsSearch) {
        // Same result layout as Login: data, Code and Message on success, exception added on
        // failure.
        Map<String, String> return_map = new HashMap<>();
        try {
            // Sorted order is issearch, phoneno, so issearch=<flag>& comes first in the signed
            // string.
            String[] arr = new String[]{"PhoneNo".toLowerCase(), "IsSearch".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/AssetsManage/UserSignIn/", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("IsSearch".toLowerCase(), IsSearch);//是否查询
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            String result = ajxaManager.post(map);
            JSONObject jsonObject = new JSONObject(result);
            return_map.put("data", jsonObject.getString("data"));//data
            JSONObject jsonObject1 = null;
            jsonObject1 = new JSONObject(jsonObject.getString("code"));
            return_map.put("Code", jsonObject1.getString("Code"));
            return_map.put("Message", jsonObject1.getString("Message"));
        } catch (Exception e) {
            return_map.put("exception", e.toString());
        }
        return return_map;
    }

    /**
     * 修改用户信息，头像不参与签名
     *
     * @param PhoneNo
     * @param nicheng
     * @param sex
     * @param sheng
     * @param img
     * @param DistrictNo
     * @param ServiceNo
     * @return
     */
    public static Map<String, String> ChangeUserInfo(String PhoneNo, String nicheng, String sex, String sheng, String img, String DistrictNo, String ServiceNo) {
        // Posts the profile fields and returns only Code and Message; unlike most map-returning
        // calls, data is never copied into the result.
        Map<String, String> return_map = new HashMap<>();
        try {
            // Sorted signing order becomes birthday, districtno, nickname, phoneno, serviceno,
            // sex. "serviceno" precedes "sex" because 'r' comes before 'x'.
            String[] arr = new String[]{"PhoneNo".toLowerCase(), "Sex".toLowerCase(), "Nickname".toLowerCase(), "Birthday".toLowerCase(), "DistrictNo".toLowerCase(), "ServiceNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Account/ChangeUserInfo/", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("Sex".toLowerCase(), sex);
            // Parameters are mapped by position, not by name: nicheng is sent as nickname and
            // sheng as birthday, so callers must pass them in that order.
            map.put("Nickname".toLowerCase(), nicheng);
            map.put("Birthday".toLowerCase(), sheng);
            map.put("DistrictNo".toLowerCase(), DistrictNo);
            map.put("ServiceNo".toLowerCase(), ServiceNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            // headportrait is put into the map after sign is computed, so the image field is
            // posted but not covered by the signature, as the doc comment above the method
            // requires.
            map.put("HeadPortrait".toLowerCase(), img);
            String result = ajxaManager.post(map);
            JSONObject jsonObject = new JSONObject(result);

            // The nested code object is the only part of the reply read, so a reply without code
            // ends in the catch even when data is present.
            JSONObject json = new JSONObject(jsonObject.getString("code"));
            return_map.put("Code", json.getString("Code").toString());
            return_map.put("Message", json.getString("Message").toString());

        } catch (Exception e) {
            return_map.put("exception", e.toString());
        }
        return return_map;
    }

    /**
     * 获取附近用户数量
     *
     * @return 参数:用户数量及链接
     */
    public static Map<String, String> GetNearbyUserCount() {
        // Failures are swallowed without an exception entry. The returned map holds whichever of
        // Count, Url, Code and Message were stored before the failure, possibly none, so callers
        // should check for the key they need.
        Map<String, String> return_map = new HashMap<>();
        try {

            // No signing step: the request carries an empty map.
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Account/GetNearbyUserCount/", "utf-8");
            Map<String, String> map = new HashMap<>();
            String result = ajxaManager.post(map);
            JSONObject jsonObject = new JSONObject(result);
            // Here data is itself serialised JSON, parsed again to reach Count and Url, unlike
            // Login where data is handed back as a string.
            JSONObject json = new JSONObject(jsonObject.getString("data"));
            return_map.put("Count", json.getString("Count"));
            return_map.put("Url", json.getString("Url"));

            // Code and Message are stored last; a reply missing code still returns Count and Url.
            JSONObject json1 = new JSONObject(jsonObject.getString("code"));
            return_map.put("Code", json1.getString("Code"));
            return_map.put("Message", json1.getString("Message"));
        } catch (Exception e) {
        }
        return return_map;
    }

    /**
     * 获取附近用户数量（带版本号）
     *
     * @param version app版本号
     * @return 参数:用户数量及链接
     */
    public static Map<String, String> GetNearbyUserCount2(String version) {
        // Signed variant of GetNearbyUserCount that also reports failures, both in the returned
        // map and in shared static state.
        Map<String, String> return_map = new HashMap<>();
        try {
            // The one signed name is version, giving the signed string version=<value>&.
            String[] arr = new String[]{"version".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Account/GetNearbyUserCount2/", "UTF-8");
            Map<String, String> map = new HashMap<>();
            map.put("version".toLowerCase(), version);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            String result = ajxaManager.post(map);
            JSONObject jsonObject = new JSONObject(result);
            // Count and Url come from data parsed as an object, as in the unsigned variant.
            JSONObject json = new JSONObject(jsonObject.getString("data"));
            return_map.put("Count", json.getString("Count"));
            return_map.put("Url", json.getString("Url"));

            JSONObject json1 = new JSONObject(jsonObject.getString("code"));
            return_map.put("Code", json1.getString("Code"));
            return_map.put("Message", json1.getString("Message"));
        } catch (Exception e) {
            // On any exception the shared static ParameterConfig.Url_Type is set to the marker
            // string shown, so other code can detect the failure after the call. A successful call
            // does not touch it, so an earlier marker is not cleared here.
            ParameterConfig.Url_Type = "异常";
            // The exception text is also stored in the map, next to any Count, Url, Code or
            // Message already set.
            return_map.put("exception", e.toString());
        }
        return return_map;
    }

    /**
     * 根据城市码获取配送点信息
     *
     * @return 参数:配送点信息
     */
    public static Map<String, String> GetServicePointByCityNo(String CityNo) {
        // Returns only data from the reply, as a string, or exception on failure. Code and Message
        // are not copied.
        Map<String, String> return_map = new HashMap<>();
        try {
            // Signed on cityno alone.
            String[] arr = new String[]{"CityNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Account/GetServicePointByCityNo/", "UTF-8");
            Map<String, String> map = new HashMap<>();
            map.put("CityNo".toLowerCase(), CityNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            String result = ajxaManager.post(map);

            JSONObject jsonObject = new JSONObject(result);
            // The raw data value goes back to the caller, who must parse the service points from
            // it.
            return_map.put("data", jsonObject.getString("data"));

        } catch (Exception e) {
            return_map.put("exception", e.toString());
        }
        return return_map;
    }

    /**
     * 获取用户物品
     *
     * @param PhoneNo 用户电话
     * @return 参数:物品信息
     */
    public static String GetUserGift(String PhoneNo) {
        // Signed single-field request that returns the reply text, or "" when anything throws.
        String result = "";
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/AssetsManage/GetUserGift/", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 用户设置收货/赠送地址
     *
     * @param PhoneNo        用户电话
     * @param GiftNo         物品No
     * @param ExpressPhone   收货人电话
     * @param ExpressAddress 收货地址
     * @return 参数:地址信息
     */
    public static String addGiftAddress(String PhoneNo, String GiftNo, String ExpressPhone, String ExpressAddress) {
        // Posts a delivery phone and address for one gift, all four fields signed, and returns the
        // reply text or "" on failure.
        String result = "";
        try {
            // Sorted signing order is expressaddress, expressphone, giftno, phoneno;
            // "expressaddress" precedes "expressphone" because 'a' comes before 'p'.
            String[] arr = new String[]{"PhoneNo".toLowerCase(), "GiftNo".toLowerCase(), "ExpressPhone".toLowerCase(), "ExpressAddress".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            // The path has no trailing slash, unlike the account endpoints above.
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/AssetsManage/FillAddress", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("GiftNo".toLowerCase(), GiftNo);
            map.put("ExpressPhone".toLowerCase(), ExpressPhone);
            map.put("ExpressAddress".toLowerCase(), ExpressAddress);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 已获取的快递列表
     *
     * @param PhoneNo 用户电话
     * @return 参数:快递物品信息
     */
    public static String GetedExpressInfoList(String PhoneNo) {
        // Same single-field signed pattern as GetUserGift, aimed at the list of collected parcels;
        // "" on failure.
        String result = "";
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/ExpressInfo/GetedExpressInfoList", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取用户信息,myinfo
     *
     * @param PhoneNo 用户电话
     * @return 参数:用户信息
     */
    public static String getPersonInfo(String PhoneNo) {
        // Fetches the full user record from the GetUserAllInfo endpoint; returns the reply text,
        // or "" on failure.
        String result = "";
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Account/GetUserAllInfo/", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 删除已获取的快递
     *
     * @param PhoneNo    用户电话
     * @param expressNo: 已获取的快递ID
     * @return 参数:信息
     */
    public static String DeleteGetedExpress(String PhoneNo, String expressNo) {
        // Both arguments are signed in the order expressno, phoneno; returns the reply text, or ""
        // on failure.
        String result = "";
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(), "expressNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/ExpressInfo/DeleteGetedExpress", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            // The argument named expressNo is sent under the lowercase key expressno, matching the
            // signed name.
            map.put("expressNo".toLowerCase(), expressNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            // Logs the whole map, sign included, at error level under tag "123" before sending.
            Log.e("123", map.toString());
            result = ajxaManager.post(map);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取融云Token
     *
     * @param userId      融云id
     * @param name        用户名
     * @param portraitUri 历史连天用户头像
     * @return
     */
    public static String GetRongYToken(String userId, String name, String portraitUri) {
        // Unlike the methods above that return "", a failure here returns the exception's text, so
        // a caller sees either the reply or that text through the same String.
        String result;
        try {
            // Sorted signing order is name, portraituri, userid, so the pairs appear as
            // name=..&portraituri=..&userid=..&.
            String[] arr = new String[]{"userId".toLowerCase(), "name".toLowerCase(), "portraitUri".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Validate/RongYunToken", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("userId".toLowerCase(), userId);
            map.put("name".toLowerCase(), name);
            map.put("portraitUri".toLowerCase(), portraitUri);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            // The map posted holds the three arguments plus sign.
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取融云Token
     *
     * @param userId 融云id
     * @return
     */
    public static String GetRongYToken(String userId) {
        // One-argument overload sending only userid. On failure it returns the exception text,
        // like the three-argument form.
        String result;
        try {
            String[] arr = new String[]{"userId".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Validate/RongYunToken", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("userId".toLowerCase(), userId);
            //这个接口不带sign签名
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取好友列表(post)
     *
     * @param PhoneNo 融云id
     * @return
     */
    public static String GetFriendListMethodPost(String PhoneNo) {
        // Signed POST variant of the friend-list request; returns the reply text, or "" on
        // failure.
        String result = "";
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Friends/GetFriendList", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取好友列表(get)
     *
     * @param PhoneNo 融云id
     * @return
     */
    public static String GetFriendListMethodGet(String PhoneNo) {
        // GET variant of the friend-list request. The map is used only to build and hold the sign
        // before its values are copied into the query string.
        String result = "";
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            // The trailing ? lets the parameter pairs be appended directly.
            String Url = "http://203.0.113.10:8006/Friends/GetFriendList?";
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            // Values are concatenated as they are, with PhoneNo and Sign in mixed case while the
            // signed string used lowercase phoneno. For example, PhoneNo "a" gives
            // ...GetFriendList?PhoneNo=a&Sign=<sign>.
            Url = Url + "PhoneNo=" + map.get("phoneno") + "&Sign=" + map.get("sign");
            AjaxHandler ajxaManager = new AjaxHandler(Url, "utf-8");
            // Sent with get(), so nothing is posted; the reply text is returned, or "" on failure.
            result = ajxaManager.get();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取好友信息
     *
     * @param PhoneNo  融云id
     * @param FphoneNo 好友ID
     * @return
     */
    public static String GetFriendInfo(String PhoneNo, String FphoneNo) {
        // Both phone numbers are signed in the order fphoneno, phoneno. On failure the exception
        // text is returned in place of the reply.
        String result = "";
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(), "FphoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Friends/GetFriendInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("FphoneNo".toLowerCase(), FphoneNo);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 添加好友申请信息
     *
     * @param FromUserId 申请人id
     * @param ToUserId   被申请人id
     * @param VerifyInfo 认证信息
     * @return
     */
    public static String ApplyFriend(String FromUserId, String ToUserId, String VerifyInfo) {
        // Sends a friend request with all three fields signed in the order fromuserid, touserid,
        // verifyinfo; on failure it returns the exception text.
        String result;
        try {
            String[] arr = new String[]{"FromUserId".toLowerCase(), "ToUserId".toLowerCase(), "VerifyInfo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Friends/ApplyFriend", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("FromUserId".toLowerCase(), FromUserId);
            map.put("ToUserId".toLowerCase(), ToUserId);
            map.put("VerifyInfo".toLowerCase(), VerifyInfo);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取好友申请信息
     *
     * @param PhoneNo 被申请人电话
     * @return
     */
    public static String GetVerifyInfo(String PhoneNo) {
        // Signed on phoneno only; returns pending friend requests as reply text, or the exception
        // text on failure.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Friends/GetVerifyInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 提交好友审核结果（yes：同意，no：不同意）
     *
     * @param FromUserId 申请人电话
     * @param ToUserId   被申请人电话
     * @param IsAgree    yes：同意，no：不同意
     * @return
     */
    public static String IsAddFriend(String FromUserId, String ToUserId, String IsAgree) {
        // Sorted signing order is fromuserid, isagree, touserid. IsAgree is sent as given, so the
        // yes/no values from the doc comment must be passed exactly.
        String result;
        try {
            String[] arr = new String[]{"FromUserId".toLowerCase(), "ToUserId".toLowerCase(), "IsAgree".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Friends/IsAddFriend", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("FromUserId".toLowerCase(), FromUserId);
            map.put("ToUserId".toLowerCase(), ToUserId);
            map.put("IsAgree".toLowerCase(), IsAgree);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 删除好友
     *
     * @param FromUserId 好友申请人电话
     * @param ToUserId   被删除用户电话
     * @return
     */
    public static String DelFriend(String FromUserId, String ToUserId) {
        // Signed on fromuserid then touserid; returns the reply text, or the exception text on
        // failure.
        String result;
        try {
            String[] arr = new String[]{"FromUserId".toLowerCase(), "ToUserId".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Friends/DelFriend", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("FromUserId".toLowerCase(), FromUserId);
            map.put("ToUserId".toLowerCase(), ToUserId);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取附近美车店
     *
     * @param Longitude    用户经度
     * @param Latitude     用户纬度
     * @param ServiceID    配送点
     * @param CurrentIndex 指定页数
     * @return
     */
    public static String GetCarInfo(String Longitude, String Latitude, String ServiceID, String CurrentIndex) {
        // Fetches one page of nearby car shops. All four fields are signed, in the order
        // currentindex, latitude, longitude, serviceid.
        String result;
        try {
            String[] arr = new String[]{"Longitude".toLowerCase(), "Latitude".toLowerCase(), "ServiceID".toLowerCase(), "CurrentIndex".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/CarManagement/GetCarInfoList", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("Longitude".toLowerCase(), Longitude);
            map.put("Latitude".toLowerCase(), Latitude);
            map.put("ServiceID".toLowerCase(), ServiceID);
            map.put("CurrentIndex".toLowerCase(), CurrentIndex);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            // The full map, sign included, is logged at error level under tag "123" before the
            // post.
            Log.e("123", map.toString());
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }


    /**
     * 获取车辆列表
     *
     * @param PhoneNo 用户id
     * @return
     */
    public static String GetMyCarList(String PhoneNo) {
        // Signed single-field request; returns the car list as reply text, or the exception text.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/CarManagement/GetMyCarList", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 添加车辆信息
     *
     * @param PhoneNo        用户id
     * @param CarNo          车牌
     * @param CarBrandID     品牌ID  数字
     * @param CarSiteNum     品牌座次号   数字
     * @param CarBrandName   品牌名字
     * @param CarColor       车颜色
     * @param ParkAddress    车停放位置
     * @param FrameNumber    车架号
     * @param MachineNumber  发动机号
     * @return
     */
    public static String AddCar(String PhoneNo, String CarNo, String CarBrandID, String CarSiteNum, String CarBrandName,
                                String CarColor, String ParkAddress, String FrameNumber, String MachineNumber) {
        // Adds a car with all nine arguments signed. Returns the reply text, or the exception text
        // on failure.
        String result;
        try {
            // Sorted, these become carbrandid, carbrandname, carcolor, carno, carsitenum,
            // framenumber, machinenumber, parkaddress, phoneno; "carbrandid" precedes
            // "carbrandname" because 'i' comes before 'n'.
            String[] arr = new String[]{"PhoneNo".toLowerCase(), "CarNo".toLowerCase(), "CarBrandID".toLowerCase(),
                    "CarSiteNum".toLowerCase(), "CarBrandName".toLowerCase(),"CarColor".toLowerCase(),
                    "ParkAddress".toLowerCase(),"FrameNumber".toLowerCase(),"MachineNumber".toLowerCase()
            };//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/CarManagement/InsertVehicle", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("CarNo".toLowerCase(), CarNo);
            map.put("CarBrandID".toLowerCase(), CarBrandID);
            map.put("CarSiteNum".toLowerCase(), CarSiteNum);
            map.put("CarBrandName".toLowerCase(), CarBrandName);
            map.put("CarColor".toLowerCase(), CarColor);
            map.put("ParkAddress".toLowerCase(), ParkAddress);
            map.put("FrameNumber".toLowerCase(), FrameNumber);
            map.put("MachineNumber".toLowerCase(), MachineNumber);

            String temp_sign = "";
            // Pairs are appended in that sorted order with the trailing &, as in the other signed
            // calls.
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            // Posts to the InsertVehicle endpoint with the nine fields plus sign.
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 修改车辆信息
     *
     * @param CarID          车的ID
     * @param PhoneNo        用户id
     * @param CarNo          车牌
     * @param CarBrandID     品牌ID  数字
     * @param CarSiteNum     品牌座次号   数字
     * @param CarBrandName   品牌名字
     * @param CarColor       车颜色
     * @param ParkAddress    车停放位置
     * @param FrameNumber    车架号
     * @param MachineNumber  发动机号
     * @return
     */
    public static String UpdataCar(String CarID,String PhoneNo, String CarNo, String CarBrandID, String CarSiteNum, String CarBrandName,
                                String CarColor, String ParkAddress, String FrameNumber, String MachineNumber) {
        // Like AddCar but identifies the car by CarID and posts to EditVehicle. All ten arguments
        // are signed.
        String result;
        try {
            // Sorted order puts carid between carcolor and carno ("carc" < "cari" < "carn"),
            // giving carbrandid, carbrandname, carcolor, carid, carno, carsitenum, framenumber,
            // machinenumber, parkaddress, phoneno.
            String[] arr = new String[]{"CarID".toLowerCase(),"PhoneNo".toLowerCase(), "CarNo".toLowerCase(), "CarBrandID".toLowerCase(),
                    "CarSiteNum".toLowerCase(), "CarBrandName".toLowerCase(),"CarColor".toLowerCase(),
                    "ParkAddress".toLowerCase(),"FrameNumber".toLowerCase(),"MachineNumber".toLowerCase()
            };//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/CarManagement/EditVehicle", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("CarID".toLowerCase(), CarID);
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("CarNo".toLowerCase(), CarNo);
            map.put("CarBrandID".toLowerCase(), CarBrandID);
            map.put("CarSiteNum".toLowerCase(), CarSiteNum);
            map.put("CarBrandName".toLowerCase(), CarBrandName);
            map.put("CarColor".toLowerCase(), CarColor);
            map.put("ParkAddress".toLowerCase(), ParkAddress);
            map.put("FrameNumber".toLowerCase(), FrameNumber);
            map.put("MachineNumber".toLowerCase(), MachineNumber);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * Deletes one car. Note the argument order, PhoneNo then CarID; the signed order is carid,
     * phoneno. Returns the reply text, or the exception text.
     */
    public static String DeleteCar(String PhoneNo,String CarID) {
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(), "CarID".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/CarManagement/DeleteVehicle", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("CarID".toLowerCase(), CarID);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取挚爱4S
     *
     * @param PhoneNo        用户id
     * @return
     */
    public static String GetMyCollectionList(String PhoneNo) {
        // Signed on phoneno alone; returns the favourite-shop list as reply text, or the exception
        // text.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/CarManagement/GetMyCollectionList", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 添加店铺收藏
     *
     * @param PhoneNo        用户id
     * @param ShopID         店铺ID
     * @return
     */
    public static String InsertEnshrine(String PhoneNo,String ShopID) {
        // Adds a shop to favourites, signing phoneno then shopid. Returns the reply text, or the
        // exception text.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"ShopID".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/CarManagement/InsertEnshrine", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("ShopID".toLowerCase(), ShopID);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 取消店铺收藏
     *
     * @param PhoneNo        用户id
     * @param ShopID         店铺ID
     * @return
     */
    public static String CancelEnshrine(String PhoneNo,String ShopID) {
        // Same fields and signing order as InsertEnshrine, sent to CancelEnshrine instead.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"ShopID".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/CarManagement/CancelEnshrine", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("ShopID".toLowerCase(), ShopID);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 查看美车店里的产品的订单
     *
     * @param PhoneNo        用户id
     * @return
     */
    public static String GetOrderInfoList(String PhoneNo) {
        // Signed single-field request for the car-shop order list; the exception text replaces the
        // reply on failure.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/CarManagement/GetOrderInfoList", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 查看美车店里订单的详情
     *
     * @param PhoneNo        用户id
     * @param OrderID        订单ID
     * @return
     */
    public static String GetOrderDetail(String OrderID,String PhoneNo) {
        // OrderID comes first in this signature, the reverse of most methods here, so callers must
        // not swap the arguments. The signed order is orderid, phoneno.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"OrderID".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/CarManagement/GetOrderDetail", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("OrderID".toLowerCase(), OrderID);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取美车店的历史订单评论
     *
     * @param Page        页码
     * @param ShopID        美车店的ID
     * @return
     */
    public static String GetCarOrderComment(String Page,String ShopID) {
        // Fetches one page of shop reviews, signed in the order page, shopid.
        String result;
        try {
            String[] arr = new String[]{"Page".toLowerCase(),"ShopID".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/CarManagement/GetCarOrderComment", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("Page".toLowerCase(), Page);
            map.put("ShopID".toLowerCase(), ShopID);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 给美车店评论
     *
     * @param OrderID        订单ID
     * @param TotalPoints    总分
     * @param Comment        评论内容
     * @return
     */
    public static String AddCarOrderComment(String OrderID,String TotalPoints,String Comment) {
        // Unlike AddComment and AddManagerComment, the comment text is part of the signature here.
        // The sorted order is comment, orderid, totalpoints.
        String result;
        try {
            String[] arr = new String[]{"TotalPoints".toLowerCase(),"OrderID".toLowerCase(),"Comment".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/CarManagement/AddCarOrderComment", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("TotalPoints".toLowerCase(), TotalPoints);
            map.put("Comment".toLowerCase(), Comment);
            map.put("OrderID".toLowerCase(), OrderID);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }


    /**
     * 获取店铺列表
     *
     * @param PhoneNo        用户id
     * @param ShopID        服务ID
     * @return
     */
    public static String GetShopList(String PhoneNo,String ShopID) {
        // Signed on phoneno and shopid; returns the reply text, or the exception text on failure.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"ShopID".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/CarManagement/GetShopList", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("ShopID".toLowerCase(), ShopID);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (map.get(arr[i]) != "" && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }


    /**
     * 添加订单
     *
     * @param PhoneNo        用户ID
     * @param ShopID         美车店ID
     * @param CarID         车辆ID
     * @param ServiceID         所属配送点
     * @param ServiceTypeID         消费项目ID
     * @param ServiceTime         服务时间
     * @param DeliveryType         提取方式
     * @param ParkAddress         停车位置
     * @param PayType         支付类型，1支付宝，2微信，3易掌柜
     * @param ProductPrice         商品单价
     * @param TotalPrice         订单总价
     * @return
     */
    public static String AddCarOrder(String PhoneNo,String ShopID,String CarID,String ServiceID,
                                     String ServiceTypeID,String ServiceTime,String DeliveryType,String ParkAddress,
                                     String PayType,String ProductPrice,String TotalPrice) {
        // Creates a car-service order. All eleven arguments are signed; the reply text is
        // returned, or the exception text on failure.
        String result;
        try {
            // Sorted signing order is carid, deliverytype, parkaddress, paytype, phoneno,
            // productprice, serviceid, servicetime, servicetypeid, shopid, totalprice.
            // "servicetime" precedes "servicetypeid" because 'i' comes before 'y'.
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"ShopID".toLowerCase(),"CarID".toLowerCase(),
                    "ServiceID".toLowerCase(),"ServiceTypeID".toLowerCase(),"ServiceTime".toLowerCase(),
                    "DeliveryType".toLowerCase(),"ParkAddress".toLowerCase(),"PayType".toLowerCase(),
                    "ProductPrice".toLowerCase(),"TotalPrice".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/CarManagement/AddCarOrder", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("ShopID".toLowerCase(), ShopID);
            map.put("CarID".toLowerCase(), CarID);
            map.put("ServiceID".toLowerCase(), ServiceID);
            map.put("ServiceTypeID".toLowerCase(), ServiceTypeID);
            map.put("ServiceTime".toLowerCase(), ServiceTime);
            map.put("DeliveryType".toLowerCase(), DeliveryType);
            map.put("ParkAddress".toLowerCase(), ParkAddress);
            map.put("PayType".toLowerCase(), PayType);
            map.put("ProductPrice".toLowerCase(), ProductPrice);
            map.put("TotalPrice".toLowerCase(), TotalPrice);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            // Prices and times are signed exactly as the strings passed, so formatting a price
            // differently changes the signed string.
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 易掌柜接口获取支付需要的参数
     *
     * @param PhoneNo       手机号
     * @param OrderNo       订单编号
     * @param PayType       支付类型1支付宝，2微信，3易掌柜
     * @param deviceinfo    支付宝：4 微信：1 易掌柜：2
     * @return
     */
    public static String GetAppPayParams(String PhoneNo,String OrderNo,String PayType,String deviceinfo) {
        // Requests payment parameters for an existing car-service order. The signed order is
        // deviceinfo, orderno, paytype, phoneno.
        String result;
        try {
            // PayType and deviceinfo use different codes for the same channel per the doc comment,
            // so both must be set consistently by the caller.
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"OrderNo".toLowerCase(),"PayType".toLowerCase(),
                    "deviceinfo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/CarManagement/GetAppPayParams", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("OrderNo".toLowerCase(), OrderNo);
            map.put("PayType".toLowerCase(), PayType);
            map.put("deviceinfo".toLowerCase(), deviceinfo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 商城接口获取支付需要的参数
     *
     * @param PhoneNo       手机号
     * @param OrderNo       订单编号
     * @param PayType       支付类型1支付宝，2微信，3易掌柜
     * @param deviceinfo    支付宝：4 微信：1 易掌柜：2
     * @return
     */
    public static String GetEbuyAppPayParams(String PhoneNo,String OrderNo,String PayType,String deviceinfo) {
        // Same fields and signing as GetAppPayParams, sent to the shop payment endpoint.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"OrderNo".toLowerCase(),"PayType".toLowerCase(),
                    "deviceinfo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Ebuy/GetEbuyAppPayParams", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("OrderNo".toLowerCase(), OrderNo);
            map.put("PayType".toLowerCase(), PayType);
            map.put("deviceinfo".toLowerCase(), deviceinfo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }
    /**
     * 获取商品列表
     * @param NavId       分类ID
     * @return
     */
    public static String GetEbuyGoodsById(String NavId) {
        // Sends navid with no sign field; returns the goods list as reply text, or the exception
        // text on failure.
        String result;
        try {
            String[] arr = new String[]{"NavId".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Ebuy/GetEbuyGoodsById", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("NavId".toLowerCase(), NavId);
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 搜索商品
     * @param keywords       搜索关键词
     * @return
     */
    public static String SearchGoods(String keywords) {
        // Sends keywords without a sign field. The map is logged after the post, so a failed post
        // skips the log.
        String result;
        try {
            String[] arr = new String[]{"keywords".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Ebuy/SearchGoods", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("keywords".toLowerCase(), keywords);
            result = ajxaManager.post(map);
            Log.e("123", map.toString());
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }
    /**
     * 取消订单
     * @param PhoneNo       用户ID
     * @param OrderNo       订单编号
     * @return
     */
    public static String DelEbuyOrder(String PhoneNo,String OrderNo) {
        // Cancels a shop order, signed in the order orderno, phoneno.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"OrderNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Ebuy/DelEbuyOrder", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("OrderNo".toLowerCase(), OrderNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
            // The reply text is logged at error level before it is returned.
            Log.e("123", result);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 提交清单生成订单
     * @param PhoneNo       用户ID
     * @param ShoppingCart       提交订单
     * @param PostCost       邮费
     * @param PostName       收件人
     * @param PostPhoneNo       收件人电话
     * @param DistrictName       小区名字
     * @param Address       地址
     * @param ServiceAdd       管理城市
     * @param AddType       地址类型
     * @param Remark       备注
     * @param DeliveryTime       送达时间
     * @return
     */
    public static String CreateEbuyOrder(String PhoneNo,String ShoppingCart,String PostCost,
                                         String PostName,String PostPhoneNo,String DistrictName,
                                         String Address,String ServiceAdd,String AddType,String Remark,String DeliveryTime) {
        // Creates a shop order. Only the eight fields in the array below are signed; the cart,
        // remark and delivery time travel unsigned.
        String result;
        try {
            // Sorted signing order is address, addtype, districtname, phoneno, postcost, postname,
            // postphoneno, serviceadd.
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"PostCost".toLowerCase(),
                    "PostName".toLowerCase(),"PostPhoneNo".toLowerCase(),"DistrictName".toLowerCase(),
                    "Address".toLowerCase(),"ServiceAdd".toLowerCase(),"AddType".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Ebuy/CreateEbuyOrder", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("PostCost".toLowerCase(), PostCost);
            map.put("PostName".toLowerCase(), PostName);
            map.put("PostPhoneNo".toLowerCase(), PostPhoneNo);
            map.put("DistrictName".toLowerCase(), DistrictName);
            map.put("Address".toLowerCase(), Address);
            map.put("ServiceAdd".toLowerCase(), ServiceAdd);
            map.put("AddType".toLowerCase(), AddType);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            // These three fields are added after the signed string is built, so the server cannot
            // check them against sign.
            map.put("ShoppingCart".toLowerCase(), ShoppingCart);
            map.put("Remark".toLowerCase(), Remark);
            map.put("DeliveryTime".toLowerCase(), DeliveryTime);
            map.put("sign", RSA.encrypt(temp_sign));
            // Logs the complete outgoing map, unsigned fields included, before the post.
            Log.e("123", map.toString());
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 提交清单检查
     * @param PhoneNo       用户ID
     * @param ShoppingCart       提交订单
     * @return
     */
    public static String CheckEbuyOrder(String PhoneNo,String ShoppingCart) {
        // Checks a cart before ordering: phoneno is signed, while shoppingcart is added afterwards
        // and goes unsigned.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Ebuy/CheckEbuyOrder", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("ShoppingCart".toLowerCase(), ShoppingCart);
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取订单列表
     * @param PhoneNo       用户ID
     * @return
     */
    public static String GetEbuyAppOrderAll(String PhoneNo) {
        // Signed single-field request for all shop orders; the exception text replaces the reply
        // on failure.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Ebuy/GetEbuyAppOrderAll", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取订单详情
     * @param PhoneNo       用户ID
     * @param OrderNo       订单编号
     * @return
     */
    public static String GetEbuyAppOrderDetail(String PhoneNo,String OrderNo) {
        // Signed on orderno and phoneno (sorted order); returns order details as reply text, or
        // the exception text.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"OrderNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Ebuy/GetEbuyAppOrderDetail", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("OrderNo".toLowerCase(), OrderNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }


    /**
     * 获取缴费情况
     * @param PhoneNo       用户ID
     * @param Year       查询的年份
     * @return
     */
    public static String GetPropertyPaymentInfo(String PhoneNo,String Year) {
        // Signed in the order phoneno, year; returns the payment record for that year as reply
        // text.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"Year".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetPropertyPaymentInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("Year".toLowerCase(), Year);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取住户信息
     * @param PhoneNo       用户ID
     * @return
     */
    public static String GetHouseholdInfo(String PhoneNo) {
        // Signed single-field request for household details; the exception text replaces the reply
        // on failure.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetHouseholdInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 物业提交支付生成订单
     * @param PhoneNo       用户ID
     * @param PayType       支付类型：1支付宝，2微信，3易掌柜
     * @param IsBilling       发票是否开票
     * @param BillTitle       发票抬头
     * @param GetBillType       发票接受类型：1物业提供，2邮寄到家
     * @return
     */
    public static String GetPayParams(String PhoneNo,String ShoppingCart,String PayType,String IsBilling,String BillTitle,String GetBillType) {
        // Creates a property-fee payment. The five invoice and payment fields are signed;
        // ShoppingCart, which the doc comment above does not list, is added afterwards and goes
        // unsigned.
        String result;
        try {
            // Sorted signing order is billtitle, getbilltype, isbilling, paytype, phoneno.
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"PayType".toLowerCase(),"IsBilling".toLowerCase(),
                    "BillTitle".toLowerCase(),"GetBillType".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetPayParams", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("PayType".toLowerCase(), PayType);
            map.put("IsBilling".toLowerCase(), IsBilling);
            map.put("BillTitle".toLowerCase(), BillTitle);
            map.put("GetBillType".toLowerCase(), GetBillType);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            // Added after sign is computed, so the cart content is not covered by the signature.
            map.put("ShoppingCart".toLowerCase(), ShoppingCart);
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }


    /**
     * 获取地址列表
     * @param PhoneNO       用户ID
     * @return
     */
    public static String GetAddressListInfo(String PhoneNO) {
        // The argument is spelled PhoneNO, but lowercasing gives the same phoneno key as every
        // other method, so the server sees the usual field name.
        String result;
        try {
            String[] arr = new String[]{"PhoneNO".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetAddressListInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNO".toLowerCase(), PhoneNO);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 添加地址
     * @param PhoneNo       用户ID
     * @param DistrictName       小区名字
     * @param Building       楼栋
     * @param Unit       单元
     * @param Room       房间号
     * @return
     */
    public static String AddAddressListInfo(String PhoneNo,String DistrictName,String Building,String Unit,String Room) {
        // Adds a household address, signing all five fields in the order building, districtname,
        // phoneno, room, unit.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"DistrictName".toLowerCase(),"Building".toLowerCase(),
                    "Unit".toLowerCase(),"Room".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/AddAddressListInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("DistrictName".toLowerCase(), DistrictName);
            map.put("Building".toLowerCase(), Building);
            map.put("Unit".toLowerCase(), Unit);
            map.put("Room".toLowerCase(), Room);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 删除地址列表
     * @param PhoneNO       用户ID
     * @param UserHouseId       唯一ID
     * @return
     */
    public static String DelAddressListInfo(String PhoneNO,String UserHouseId) {
        // Removes an address entry; the key is again phoneno after lowercasing, signed before
        // userhouseid.
        String result;
        try {
            String[] arr = new String[]{"PhoneNO".toLowerCase(),"UserHouseId".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/DelAddressListInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNO".toLowerCase(), PhoneNO);
            map.put("UserHouseId".toLowerCase(), UserHouseId);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }


    /**
     * 切换地址列表
     * @param PhoneNo       用户ID
     * @param UserHouseId       唯一ID
     * @param DistrictName       小区名字
     * @param Building       楼栋
     * @param Unit       单元
     * @param Room       房间号
     * @return
     */
    public static String ChangeAddressListInfo(String PhoneNo,String UserHouseId,String DistrictName,String Building,String Unit,String Room) {
        // Updates an address entry with all six fields signed, in the order building,
        // districtname, phoneno, room, unit, userhouseid.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"UserHouseId".toLowerCase(),
                    "DistrictName".toLowerCase(),"Building".toLowerCase(),"Unit".toLowerCase()
                    ,"Room".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/ChangeAddressListInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("UserHouseId".toLowerCase(), UserHouseId);
            map.put("DistrictName".toLowerCase(), DistrictName);
            map.put("Building".toLowerCase(), Building);
            map.put("Unit".toLowerCase(), Unit);
            map.put("Room".toLowerCase(), Room);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }


    /**
     * 获取楼栋列表
     * @param Name       小区名称
     * @return
     */
    public static String GetBuilding(String Name) {
        // Lists buildings for a residential area, signed on name alone.
        String result;
        try {
            String[] arr = new String[]{"Name".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetBuilding", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("Name".toLowerCase(), Name);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取单元列表
     * @param DistrictName       小区名称
     * @param Building       楼栋
     * @return
     */
    public static String GetUnit(String DistrictName,String Building) {
        // Lists units in a building, signed in the order building, districtname.
        String result;
        try {
            String[] arr = new String[]{"DistrictName".toLowerCase(),"Building".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetUnit", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("DistrictName".toLowerCase(), DistrictName);
            map.put("Building".toLowerCase(), Building);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取房间列表
     * @param DistrictName       小区名称
     * @param Building       楼栋
     * @param Unit       单元
     * @return
     */
    public static String GetRoom(String DistrictName,String Building,String Unit) {
        // Lists rooms, signed in the order building, districtname, unit. Together with GetBuilding
        // and GetUnit this narrows a choice step by step.
        String result;
        try {
            String[] arr = new String[]{"DistrictName".toLowerCase(),"Building".toLowerCase(),"Unit".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetRoom", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("DistrictName".toLowerCase(), DistrictName);
            map.put("Building".toLowerCase(), Building);
            map.put("Unit".toLowerCase(), Unit);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 设置默认地址
     * @param PhoneNo       用户ID
     * @param UserHouseId       地址ID
     * @return
     */
    public static String ChangeDefaultAddress(String PhoneNo,String UserHouseId) {
        // Marks one address entry as the default, signing phoneno then userhouseid.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"UserHouseId".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/ChangeDefaultAddress", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("UserHouseId".toLowerCase(), UserHouseId);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 设置消息为已读
     * @param PhoneNo       用户ID
     * @param MessageID       消息ID
     * @return
     */
    public static String ChangeReadState(String PhoneNo,String MessageID) {
        // Marks a message as read, signed in the order messageid, phoneno.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"MessageID".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/ChangeReadState", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("MessageID".toLowerCase(), MessageID);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 添加拍照上传
     * @param PhoneNo       用户ID
     * @param Content       描述
     * @param list       图片链接
     * @return
     */
    public static String AddPhotograph(String PhoneNo,String Content, List<Picture> list) {
        // Uploads a photo post through ImageUpLoad rather than AjaxHandler, passing the field map
        // and the picture list together.
        String result;
        try {
            // Only phoneno is signed, so the signed string is phoneno=<phone>&.
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            // content is added after the signed string is built, so the description is sent
            // unsigned.
            map.put("Content".toLowerCase(), Content);
            map.put("sign", RSA.encrypt(temp_sign));
            // The upload's return value becomes the result; any exception returns its text
            // instead.
            result = ImageUpLoad.uploadFile("http://203.0.113.10:8006/Property/AddPhotograph", map, list);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取物业经理评论列表
     * @param ManagerID       管理员ID
     * @param PageIndex       页码
     * @param PageSize       页大小
     * @return
     */
    public static String GetManagerCommentInfo(String ManagerID,String PageIndex,String PageSize) {
        // Fetches one page of comments on a manager, signed in the order managerid, pageindex,
        // pagesize.
        String result;
        try {
            String[] arr = new String[]{"ManagerID".toLowerCase(),"PageIndex".toLowerCase(),"PageSize".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetManagerCommentInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("ManagerID".toLowerCase(), ManagerID);
            map.put("PageIndex".toLowerCase(), PageIndex);
            map.put("PageSize".toLowerCase(), PageSize);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 添加物业经理评论
     * @param PhoneNo       用户ID
     * @param ManagerID       管理员ID
     * @param Content       评论内容
     * @param Rate       评分
     * @return
     */
    public static String AddManagerComment(String PhoneNo,String ManagerID,String Content,String Rate) {
        // Adds a rating for a manager. The sorted signing order is managerid, phoneno, rate; the
        // comment text is added after sign and stays unsigned.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"ManagerID".toLowerCase(),"Rate".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/AddManagerComment", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("ManagerID".toLowerCase(), ManagerID);
            map.put("Rate".toLowerCase(), Rate);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            map.put("Content".toLowerCase(), Content);
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取用户小区信息
     * @param PhoneNo       用户ID
     * @return
     */
    public static String GetMyDistrictInfo(String PhoneNo) {
        // Signed single-field request for the user's residential-area details; the exception text
        // replaces the reply on failure.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetMyDistrictInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取广告
     * @param Type       广告类型1：首页 0：商城
     * @return
     */
    public static String GetAdInfo(String Type) {
        // Fetches adverts for one placement, signed on type; per the doc comment 1 selects the
        // home page and 0 the shop.
        String result;
        try {
            String[] arr = new String[]{"Type".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetAdInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("Type".toLowerCase(), Type);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取物业公告信息
     * @param PhoneNo       用户ID
     * @param PageIndex       页码
     * @param PageSize       页大小
     * @return
     */
    public static String GetPropertyNoticeInfo(String PhoneNo,String PageIndex,String PageSize) {
        // Fetches one page of notices, signed in the order pageindex, pagesize, phoneno.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"PageIndex".toLowerCase(),"PageSize".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetPropertyNoticeInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("PageIndex".toLowerCase(), PageIndex);
            map.put("PageSize".toLowerCase(), PageSize);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取物业公司信息
     * @param PhoneNo       用户ID
     * @return
     */
    public static String GetPropertyCompanyInfo(String PhoneNo) {
        // Signed single-field request for the property company's details.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetPropertyCompanyInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);

            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取物业经理信息
     * @param PhoneNo       用户ID
     * @return
     */
    public static String GetPropertyManagerInfo(String PhoneNo) {
        // Signed single-field request for the property manager's details.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetPropertyManagerInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取物业消息信息
     * @param PhoneNo       用户ID
     * @param PageIndex       页码
     * @param PageSize       页大小
     * @return
     */
    public static String GetPropertyMessageInfo(String PhoneNo,String PageIndex,String PageSize) {
        // Fetches one page of messages, with the same signing order as GetPropertyNoticeInfo.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"PageIndex".toLowerCase(),"PageSize".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetPropertyMessageInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("PageIndex".toLowerCase(), PageIndex);
            map.put("PageSize".toLowerCase(), PageSize);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取拍照上传
     * @param PhoneNo       用户ID
     * @param PageIndex       页码
     * @param PageSize       页大小
     * @return
     */
    public static String GetPropertyPhotographInfo(String PhoneNo,String PageIndex,String PageSize) {
        // Fetches one page of photo posts, signed in the order pageindex, pagesize, phoneno.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"PageIndex".toLowerCase(),"PageSize".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetPropertyPhotographInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("PageIndex".toLowerCase(), PageIndex);
            map.put("PageSize".toLowerCase(), PageSize);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }



    /**
     * 获取报修类型
     * @param PhoneNo       用户ID
     * @return
     */
    public static String GetRepairTypeInfo(String PhoneNo) {
        // Signed single-field request for the list of repair types; the exception text replaces
        // the reply on failure.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetRepairTypeInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 获取报修记录
     * @param PhoneNo       用户ID
     * @param IsSolved       已经未解决
     * @param PageIndex       页码
     * @return
     */
    public static String GetRepairInfo(String PhoneNo,String IsSolved,String PageIndex) {
        // Fetches one page of repair records, filtered by IsSolved and signed in the order
        // issolved, pageindex, phoneno.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"IsSolved".toLowerCase(),"PageIndex".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetRepairInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("IsSolved".toLowerCase(), IsSolved);
            map.put("PageIndex".toLowerCase(), PageIndex);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 添加报修
     * @param PhoneNo       用户ID
     * @param Type       报修类型
     * @param Description       描述
     * @param list       图片链接集合
     * @return
     */
    public static String AddRepair(String PhoneNo,String Type,String Description,List<Picture> list) {
        // Files a repair request with pictures through ImageUpLoad. phoneno and type are signed;
        // the description is not.
        String result = "";
        try {
            // Sorted order is phoneno, type, so the signed string reads
            // phoneno=<phone>&type=<type>&.
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"Type".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("Type".toLowerCase(), Type);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            // Logged before the upload, so result is still "" here and the map printed does not
            // yet hold the description.
            Log.i("result",result+"-------------"+map);
            // Added after the signed string is built, so the description travels unsigned.
            map.put("Description".toLowerCase(), Description);
            // The upload result is returned as text; an exception replaces it with the exception's
            // text.
            result = ImageUpLoad.uploadFile("http://203.0.113.10:8006/Property/AddRepair", map, list);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }


    /**
     * 获取评价述说集合
     * @param PhotographId       拍照ID
     * @param PageIndex       页码
     * @param PageSize       页大小
     * @return
     */
    public static String GetPropertyCommentInfo(String PhotographId,String PageIndex,String PageSize) {
        // Fetches one page of comments on a photo post, signed in the order pageindex, pagesize,
        // photographid.
        String result;
        try {
            String[] arr = new String[]{"PhotographId".toLowerCase(),"PageIndex".toLowerCase(),"PageSize".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/GetPropertyCommentInfo", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhotographId".toLowerCase(), PhotographId);
            map.put("PageIndex".toLowerCase(), PageIndex);
            map.put("PageSize".toLowerCase(), PageSize);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }

    /**
     * 添加评论
     * @param PhoneNo       用户ID
     * @param PhotographId       拍照ID
     * @param Content       描述
     * @return
     */
    public static String AddComment(String PhoneNo,String PhotographId,String Content) {
        // Comments on a photo post. phoneno and photographid are signed, while the comment text is
        // added after sign and stays unsigned, unlike AddCarOrderComment.
        String result;
        try {
            String[] arr = new String[]{"PhoneNo".toLowerCase(),"PhotographId".toLowerCase()};//需要进行验证的参数
            Arrays.sort(arr);
            AjaxHandler ajxaManager = new AjaxHandler("http://203.0.113.10:8006/Property/AddComment", "utf-8");
            Map<String, String> map = new HashMap<>();
            map.put("PhoneNo".toLowerCase(), PhoneNo);
            map.put("PhotographId".toLowerCase(), PhotographId);
            String temp_sign = "";
            for (int i = 0; i < arr.length; i++) {
                if (!map.get(arr[i]).equals("") && map.get(arr[i]) != null) {
                    temp_sign += arr[i] + "=" + map.get(arr[i]) + "&";
                }
            }
            map.put("sign", RSA.encrypt(temp_sign));
            map.put("Content".toLowerCase(), Content);
            result = ajxaManager.post(map);
        } catch (Exception e) {
            result = e.toString();
        }
        return result;
    }
}
