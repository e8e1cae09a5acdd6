/*
 * Builds the arrays returned by a collection's toArray and copes with an iterator that yields more
 * or fewer elements than size reported. Both functions size the array from size and fill it from
 * the iterator. They grow it by about half while more elements keep coming, and they trim or
 * null-terminate it when fewer arrive.
 */
@file:JvmName("e")

package l.i.b

// Shared empty result
@JvmField
internal val a = arrayOfNulls<Any?>(0)

// Copies the collection into a new array, growing it while the iterator yields more than the reported size
internal fun a(collection: Collection<*>): Array<Any?> {
   val size = collection.size
   if (size == 0) return a
   val it = collection.iterator()
   // This covers a size that is positive while iteration yields nothing.
   if (!it.hasNext()) return a
   var result = arrayOfNulls<Any?>(size)
   var index = 0
   while (true) {
      result[index++] = it.next()
      if (index >= result.size) {
         if (!it.hasNext()) return result
         // The array grows by about 1.5 times: at index 4, 13 ushr 1 gives 6. If index * 3 + 1
         // overflows, the result is no larger than index, so the size is capped at Int.MAX_VALUE -
         // 2, and an error is thrown once even that is full.
         var newSize = (index * 3 + 1).ushr(1)
         if (newSize <= index) {
            if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
            newSize = Int.MAX_VALUE - 2
         }
         result = result.copyOf(newSize)
      } else if (!it.hasNext()) {
         // The array is trimmed when the iterator ends before the reported size is reached.
         return result.copyOf(index)
      }
   }
}

// Copies the collection into the given array when it fits, else into a new array of the same component type
internal fun a(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
   val size = collection.size
   if (size == 0) {
      // A null at index 0 shows that the collection is empty when the caller's array has room.
      if (array.isNotEmpty()) array[0] = null
      return array
   }
   val it = collection.iterator()
   if (!it.hasNext()) {
      if (array.isNotEmpty()) array[0] = null
      return array
   }

   @Suppress("UNCHECKED_CAST")
   var result = when {
      // A new array takes the passed array's component type, so the caller gets the same array
      // type back.
      size <= array.size -> array
      else -> java.lang.reflect.Array.newInstance(
         array.javaClass.componentType, size) as Array<Any?>
   }

   var index = 0
   while (true) {
      result[index++] = it.next()
      if (index >= result.size) {
         if (!it.hasNext()) return result
         var newSize = (index * 3 + 1).ushr(1)
         if (newSize <= index) {
            if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
            newSize = Int.MAX_VALUE - 2
         }
         result = result.copyOf(newSize)
      } else if (!it.hasNext()) {
         // A new or grown array is trimmed to the count read. The caller's own array is kept and
         // gets a null right after the last element, which always fits because index is below its
         // size here.
         return  if (result !== array) {
            result.copyOf(index)
         } else {
            array[index] = null
            array
         }
      }
   }
}
