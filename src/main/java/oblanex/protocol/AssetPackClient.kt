/*
 * Supplies small concrete pieces for several factory and handler interfaces. These pieces bind a
 * binder to the asset module service interface, check through reflection whether an optimized file
 * path exists, and create lists and response helpers. The companion holds two instances and
 * stateless readers that decode little-endian numbers from byte arrays, all of which go through
 * wrapLittleEndian.
 */
package oblanex.protocol

import app.playcore.ipc.ApkPatchHandler
import app.playcore.ipc.AssetModuleService
import app.playcore.ipc.AssetModuleServiceProxy
import app.playcore.ipc.AssetModuleStub
import app.playcore.ipc.ProtocolHandler
import app.playcore.ipc.ReflectionException
import app.playcore.ipc.ServiceFactory
import android.os.IBinder
import com.google.android.play.core.assetpacks.t0_2
import com.google.android.play.core.assetpacks.w2_2
import converters.ResponseConverter
import defaults.DefaultResponseHelper
import responses.ResponseHelper
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

class AssetPackClient : ServiceFactory, ProtocolHandler, ApkPatchHandler, ResponseConverter {

    override fun createBundleState(): Any = t0_2()

    override fun asInterface(paramIBinder: IBinder?): Any? {
        // read only; the value is not used
        val codename = AssetModuleStub.DEFAULT_FLAGS
        if (paramIBinder == null) return null
        else {
            // A local implementation is used directly when the binder lives in the same process;
            // otherwise calls go across the binder through the proxy.
            val iInterface = paramIBinder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetModuleService")
            return if (iInterface is AssetModuleService) iInterface
            else AssetModuleServiceProxy(paramIBinder)
        }
    }

    override fun hasOptimizedPath(state: Any, dex: File, oat: File): Boolean {
        // The method is looked up on the runtime class of state, and invoke is called with a null
        // receiver, so optimizedPathFor must be static.
        val method = w2_2.h(state.javaClass, "optimizedPathFor", File::class.java, File::class.java)
        val optimizedPathFor = try {
            String::class.java.cast(method.invoke(null, dex, oat))
        } catch (e: Exception) {
            // A failure of the invocation or of the String cast is wrapped in a
            // ReflectionException that names the method and the type.
            throw ReflectionException(String.format("Failed to invoke static method %s on type %s", "optimizedPathFor", state.javaClass), e)
        }
        // True only when the path returned by the reflected method names a file that exists on
        // disk.
        return File(optimizedPathFor).exists()
    }

    override fun createListWithCapacity(length: Int): ArrayList<Any?> {
        // The length only sets the initial capacity; the returned list starts empty.
        return ArrayList(length)
    }

    override fun createHelper(): ResponseHelper = DefaultResponseHelper()

    companion object {
        @JvmField
        val defaultInstance = AssetPackClient()
        @JvmField
        val alternateInstance = AssetPackClient()

        @JvmStatic
        fun wrapLittleEndian(start: Int, response: ByteArray, size: Int): ByteBuffer {
            return ByteBuffer.wrap(response, start, size).apply {
                order(ByteOrder.LITTLE_ENDIAN)
            }
        }

        @JvmStatic
        fun readIntLE(start: Int, response: ByteArray): Int {
            return wrapLittleEndian(start, response, 4).int
        }

        @JvmStatic
        fun readLongLE(start: Int, response: ByteArray): Long {
            return wrapLittleEndian(start, response, 8).long
        }

        @JvmStatic
        fun readShortLE(start: Int, response: ByteArray): Short {
            return wrapLittleEndian(start, response, 2).short
        }
    }
}
