/*
 * Wraps Gson to convert objects to JSON and back. Each call builds its own Gson with
 * LOWER_CASE_WITH_UNDERSCORES naming, so a field named userName maps to the JSON key user_name in
 * both directions.
 */
package com.cylerix.android.keepdrop.util

import android.text.TextUtils
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.ArrayList

class JsonUtil {
    companion object {
        /**
         * 把对象转为json格式
         * @param obj 对象
         * @return json格式
         */
        fun toJson(obj: Any): String {
            val builder = GsonBuilder()
            builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            val gson = builder.create()
            return gson.toJson(obj)
        }

        /**
         * 解析json，生成对象
         * @param type 类型
         * @param jsonstring json格式
         * @return 解析得到的对象
         */
        fun <T : Any> pareModel(type: Class<T>, jsonstring: String): T {
            val builder = GsonBuilder()
            builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            val gson = builder.create()
            // type must have a public no-argument constructor. getConstructor runs outside the
            // try, so a class without one throws instead of returning a default.
            val constr = type.getConstructor()
            // The freshly built instance is the fallback: it is returned when parsing throws, and
            // a new one replaces a null result, which Gson returns for empty input.
            var model: T = constr.newInstance()
            try {
                model = gson.fromJson<T>(jsonstring, type)
                if (model == null) {
                    model = constr.newInstance()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return model
        }

        /**
         * 解析json，生成一个列表
         * @param type 数据原型
         * @param content json字符串
         * @return list对象
         */
        fun <T : Any> parseList(type: Class<T>, content: String): ArrayList<T> {
            // Empty content returns a new empty list without calling Gson.
            if(TextUtils.isEmpty(content)) {
                return ArrayList()
            }
            val builder = GsonBuilder()
            builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            val gson = builder.create()
            // Describes ArrayList<T> at runtime, because T is erased. Gson reads
            // getActualTypeArguments to build each element as type, and the cast below relies on
            // the raw type being ArrayList.
            val listType = object : ParameterizedType {
                override fun getActualTypeArguments(): Array<Type> {
                    return arrayOf(type)
                }

                override fun getOwnerType(): Type? {
                    return null
                }

                override fun getRawType(): Type {
                    return ArrayList::class.java
                }
            }
            LogUtil.i("JsonUtil", "content为:"+content+"，listType为"+listType)
            return gson.fromJson(content, listType) as ArrayList<T>
        }
    }
}
