/* 替身：MSA OAID SDK 的原生库 libmsaoaidsec.so。GameApplication 用 System.loadLibrary 加载它，这里是空库。 */
