/*
 * Registry that hands out one shared ISimilarAlgorithm instance per algorithm code.
 */
package com.cylerix.android.keepdrop.util

/**
 * 签名抽象工厂
 */
class SimilarFactory {

    companion object {
        val TAG: String = SimilarFactory.javaClass.name

        /**
         * 汉明距离的阈值
         */
        const val SIMILAR_DIFF_THRESHOLD = 8

        /**
         * 算法
         */
        const val SIMILAR_ALGORITHM_AVG = 0
        const val SIMILAR_ALGORITHM_DCT = 1

        /**
         * Each implementation is created once, and every caller reuses that same instance.
         */
        var algorithmMap: HashMap<Int, ISimilarAlgorithm> = hashMapOf(
            SIMILAR_ALGORITHM_AVG to SimilarImageAvg(),
            SIMILAR_ALGORITHM_DCT to SimilarImageDct()
        )

        /**
         * 获取指定类型的签名算法
         */
        fun getSimilarInstance(algorithm: Int): ISimilarAlgorithm {
            // An unknown code has no entry, so !! throws NullPointerException.
            return algorithmMap[algorithm]!!
        }
    }
}
