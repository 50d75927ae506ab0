/*
 * Keeps string-keyed byte records in fixed-size page files plus one index file, filling one page
 * in memory and writing pages in a ring. put packs key and value into a record; storeValue appends
 * it to the current page and files its hash with a packed page, offset and length location in
 * sorted parallel arrays. get binary-searches the hash, fetches the page from memory, a small
 * round-robin cache or disk, and checks the stored key. keysByPage lets a page about to be reused
 * be dropped from the index. load must run first.
 */
package app.store.largefile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

public class LargeDataFileStore implements KeyValueStore
{
	/**
	 * Chooses the full-store policy: 0 never counts as full and recycles pages, 1 rejects new data
	 * when full, and 2 resets everything when full.
	 */
	private int type;
	/**
	 * Record key hashes, kept sorted ascending in the first indexCount slots; values holds the
	 * matching location at the same slot.
	 */
	private long[] keys;
	private long[] values;

	/**
	 * Id of the page being filled; a saved index stores the id that follows the saved page.
	 */
	private short pageCursor;
	private int indexCount;

	private short maxPage;
	private int pageSize;

	private File directory;
	private String name;
	private Page[] memoryPages;

	/**
	 * Hashes written to the current page, moved into keysByPage under its id when the page is
	 * flushed.
	 */
	private Vector currentPageKeys;
	/**
	 * Maps a Short page id to a Vector of Long hashes stored on that page, so all of a page's
	 * entries can be removed from the index in one step.
	 */
	private Hashtable keysByPage;

	private Page currentPage;

	/**
	 * Time of the last failed page load or save; puts pause for 60 seconds and disk page loads for
	 * 30 seconds after it.
	 */
	private long lastErrorTime;

	static int defaultCapacity = 256;
	/**
	 * An index file claiming more entries than this is treated as damaged and discarded.
	 */
	static int maxIndexEntries = 100000;

	/**
	 * Number of pages ahead of the cursor cleared at a time in mode 0; the constructor caps it at
	 * half of maxPage.
	 */
	int cleanupBatch = 10;

	/**
	 * Next memoryPages slot to fill when a page is read from disk.
	 */
	private int memoryCursor = 0;

	public LargeDataFileStore(int type, File directory, String name, short maxPage, short maxPageInMemory,
			int sizeOfEachPage)
	{
		// Offset and length each take 24 bits in a location, so a page must stay below 0xFFFFFF
		// bytes.
		if (sizeOfEachPage >= 16777215)
			throw new IllegalArgumentException("The page size must not exceed 0x00FFFFFF.");

		log("create store " + "name=" + name + ",type=" + type + ",maxPage=" + maxPage + ",maxPageInMemory="
				+ maxPageInMemory + ",sizeOfEachPage=" + sizeOfEachPage);

		this.type = type;
		this.directory = directory;
		this.name = name;
		this.maxPage = maxPage;
		this.pageSize = sizeOfEachPage;

		keysByPage = new Hashtable();
		memoryPages = new Page[maxPageInMemory];

		if (this.cleanupBatch > maxPage / 2)
			this.cleanupBatch = (maxPage / 2);
	}

	/**
	 * Record layout: a 4-byte big-endian key length, the key bytes in the platform charset, then
	 * the value. Example: key "ab" with a 3-byte value gives 9 bytes. Returns null if writing
	 * fails.
	 */
	private byte[] encodeRecord(String key, byte[] value)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		byte[] keyBytes = key.getBytes();
		byte[] entry = null;
		try
		{
			dos.writeInt(keyBytes.length);
			dos.write(keyBytes);
			dos.write(value);
			entry = bos.toByteArray();
		} catch (Throwable e)
		{
			entry = null;
		} finally
		{
			try
			{
				bos.close();
			} catch (IOException e1)
			{
				;
			}
		}
		return entry;
	}

	/**
	 * Reads the index file: a little-endian int page cursor, an int entry count, then count pairs
	 * of 8-byte little-endian hash and location. Pairs load in file order, which saveImpl wrote
	 * from the sorted arrays, and each is filed under its page. In mode 2 a stored cursor of 0
	 * skips the entries and starts empty. Afterwards the entries of the page at the cursor are
	 * dropped, since that page is about to be refilled.
	 */
	private void loadIndex()
	{
		RandomAccessFile indexFile = null;
		try
		{
			log("loading " + directory.getAbsolutePath() + "/" + name + "_index");
			File file = new File(directory, name + "_index");
			if (file.exists())
			{
				log("index exists");
				indexFile = new RandomAccessFile(file, "r");
				byte[] pageCursorInBytes = new byte[4];
				indexFile.read(pageCursorInBytes);

				pageCursor = (short) readIntLE(pageCursorInBytes, 0);
				if ((pageCursor == 0) && (type == 2))
				{
					keys = new long[defaultCapacity];
					values = new long[defaultCapacity];
				} else
				{
					indexFile.read(pageCursorInBytes);
					indexCount = readIntLE(pageCursorInBytes, 0);
					if (indexCount > maxIndexEntries)
					{
						indexCount = 0;
						pageCursor = 0;
						keys = new long[defaultCapacity];
						values = new long[defaultCapacity];
					} else
					{
						// Spare room of defaultCapacity lets storeValue insert without growing at
						// once.
						keys = new long[defaultCapacity + indexCount];
						values = new long[defaultCapacity + indexCount];

						byte[] indexInBytes = new byte[indexCount * 16];
						indexFile.read(indexInBytes);
						int position = 0;
						for (int i = 0; i < indexCount; i++)
						{
							keys[i] = readLongLE(indexInBytes, position);
							values[i] = readLongLE(indexInBytes, position + 8);
							registerKey(keys[i], values[i], false);
							position += 16;
						}
					}
				}
			} else
			{
				log("index does not exist, create new");

				keys = new long[defaultCapacity];
				values = new long[defaultCapacity];
			}
			currentPage = new Page(pageCursor);
			currentPageKeys = new Vector();
			deletePage(pageCursor, false);
			log("done");
		} catch (Exception e)
		{
			log("loading index failed, e=" + e.toString());
		} finally
		{
			if (indexFile != null)
				try
				{
					indexFile.close();
				} catch (Exception ignored)
				{
				}
		}
	}

	/**
	 * Counts as full once the cursor reaches the last page id; mode 0 wraps around instead.
	 */
	private boolean isStoreFull()
	{
		if (type == 0)
			return false;
		if (pageCursor == maxPage - 1)
			return true;
		return false;
	}

	private boolean hadRecentError(long timeout)
	{
		return System.currentTimeMillis() - lastErrorTime < timeout;
	}

	/**
	 * In mode 0 cleanup fires on every cleanupBatch-th page. Example: with cleanupBatch 10 it
	 * fires at cursor 9, 19, 29 and so on.
	 */
	private boolean shouldCleanup()
	{
		if ((type == 0) && (pageCursor % cleanupBatch == cleanupBatch - 1))
			return true;
		return false;
	}

	/**
	 * Empties the in-memory index, page lists and cache and restarts at page 0; files on disk stay
	 * until they are overwritten.
	 */
	private void resetStore()
	{
		indexCount = 0;
		pageCursor = 0;
		currentPage.pageId = pageCursor;
		currentPage.usedBytes = 0;
		currentPageKeys.removeAllElements();
		keysByPage.clear();
		clearCache();
	}

	/**
	 * A later loadIndex on the emptied file finds no entries, since its unread header bytes stay
	 * zero.
	 */
	private void truncateIndex()
	{
		RandomAccessFile indexFile = null;
		try
		{
			log("truncate " + directory.getAbsolutePath() + "/" + name + "_index");
			File file = new File(directory, name + "_index");
			indexFile = new RandomAccessFile(file, "rw");
			indexFile.setLength(0L);
			log("done");
		} catch (Exception e)
		{
			log("truncate index file failed, e=" + e.toString());
		} finally
		{
			if (indexFile != null)
				try
				{
					indexFile.close();
				} catch (Exception ignored)
				{
				}
		}
	}

	/**
	 * With first set, the hash joins currentPageKeys after clearing any entries still filed under
	 * that page id from an earlier pass of the ring; otherwise it is filed in keysByPage under the
	 * page id taken from its location.
	 */
	private void registerKey(long key, long value, boolean first)
	{
		Short pid = new Short(extractPageId(value));
		Vector keys = null;
		if (first)
		{
			deletePage(pid.shortValue(), false);
			appendKey(currentPageKeys, key);
		} else
		{
			if (keysByPage.containsKey(pid))
			{
				keys = (Vector) keysByPage.get(pid);
			} else
			{
				keys = new Vector();
				keysByPage.put(pid, keys);
			}
			appendKey(keys, key);
		}
	}

	private void appendKey(Vector keys, long key)
	{
		keys.addElement(new Long(key));
	}

	/**
	 * Removes index entries and cached copies for the cleanupBatch pages after the cursor,
	 * wrapping with maxPage. Example: maxPage 50, cursor 49 and batch 10 clear pages 0 to 9.
	 */
	private void cleanupRecycled()
	{
		int end = cleanupBatch;
		for (int i = 1; i <= end; i++)
		{
			int pageId = (pageCursor + i) % maxPage;
			deletePage(new Short((short) pageId), true);
		}
	}

	/**
	 * Binary-searches each hash in the sorted index and closes the gap over its slot; a hash not
	 * found is skipped.
	 */
	private void removeKeys(long[] keysToBeRemoved)
	{
		for (int i = 0; i < keysToBeRemoved.length; i++)
		{
			int b = 0;
			int e = indexCount - 1;
			while (b <= e)
			{
				int m = b + (e - b) / 2;
				if (keys[m] < keysToBeRemoved[i])
				{
					b = m + 1;
				} else if (keys[m] > keysToBeRemoved[i])
				{
					e = m - 1;
				} else
				{
					System.arraycopy(keys, m + 1, keys, m, indexCount - m - 1);
					System.arraycopy(values, m + 1, values, m, indexCount - m - 1);
					indexCount -= 1;
					break;
				}
			}
		}
	}

	/**
	 * Removes the page's hashes from the index, and with alsoFromMemory its cached copies too; the
	 * page file itself is left alone.
	 */
	private void deletePage(Short pid, boolean alsoFromMemory)
	{
		if (alsoFromMemory)
			for (int i = 0; i < memoryPages.length; i++)
			{
				if ((memoryPages[i] == null) || (memoryPages[i].pageId != pid.shortValue()))
					continue;
				log("remove memory cache for page " + pid);
				memoryPages[i] = null;
			}
		if (keysByPage.containsKey(pid))
		{
			log("delete page " + pid);
			Vector keys = (Vector) keysByPage.remove(pid);
			if (keys.size() > 0)
			{
				long[] keysToRemove = new long[keys.size()];
				for (int i = 0; i < keys.size(); i++)
					keysToRemove[i] = ((Long) keys.elementAt(i)).longValue();
				removeKeys(keysToRemove);
			}
		}
	}

	/**
	 * Looks in the current page, then the cache, then reads the file into the slot at
	 * memoryCursor, replacing the page it held. The cursor advances only on success and a failed
	 * slot is cleared; no disk read is tried within 30 seconds of an error.
	 */
	private Page fetchPage(short pid)
	{
		if (currentPage.pageId == pid)
		{
			return currentPage;
		}
		for (int i = 0; i < memoryPages.length; i++)
		{
			if ((memoryPages[i] == null) || (memoryPages[i].pageId != pid))
				continue;
			return memoryPages[i];
		}

		if (hadRecentError(30000L))
		{
			log("there is an IO exception in last 30 seconds, we won't load page " + pid + " for now.");
			return null;
		}
		if (memoryPages[memoryCursor] == null)
			memoryPages[memoryCursor] = new Page(pid);
		else
		{
			memoryPages[memoryCursor].pageId = pid;
			memoryPages[memoryCursor].usedBytes = 0;
		}
		if (memoryPages[memoryCursor].load())
		{
			Page pa = memoryPages[memoryCursor];
			memoryCursor = ((memoryCursor + 1) % memoryPages.length);
			return pa;
		}
		memoryPages[memoryCursor] = null;

		return null;
	}

	/**
	 * Returns the packed location for a hash, or 0 when absent; records from put are at least 4
	 * bytes long, so their location is never 0.
	 */
	private long findValue(long key)
	{
		int b = 0;
		int e = indexCount - 1;
		while (b <= e)
		{
			int m = b + (e - b) / 2;
			if (keys[m] < key)
			{
				b = m + 1;
			} else if (keys[m] > key)
			{
				e = m - 1;
			} else
			{
				return values[m];
			}
		}
		return 0L;
	}

	/**
	 * Returns null when the key length is out of range or the stored key differs, which is how two
	 * keys with the same hashCode are told apart. Example: a 9-byte record with key length 2
	 * yields a 3-byte value.
	 */
	private byte[] extractRecord(ByteRange br, String key)
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(br.data, br.offset, br.length);
		DataInputStream dis = new DataInputStream(bis);
		try
		{
			int keyLen = dis.readInt();
			if ((keyLen > pageSize) || (keyLen <= 0))
				return null;
			byte[] keyBytes = new byte[keyLen];
			dis.read(keyBytes);
			String keyInBytes = new String(keyBytes);
			if (!key.equals(keyInBytes))
				return null;
			int valueLen = br.length - keyLen - 4;
			byte[] valueBytes = new byte[valueLen];
			System.arraycopy(br.data, br.offset + 4 + keyLen, valueBytes, 0, valueLen);

			return valueBytes;
		} catch (IOException e)
		{
		}
		return null;
	}

	/**
	 * Returns a view onto the page's buffer rather than a copy, or null when the hash is absent or
	 * the page can't be fetched.
	 */
	private ByteRange locate(long hash)
	{
		long value = findValue(hash);
		if (value == 0L)
			return null;
		short pid = extractPageId(value);
		int offset = extractOffset(value);
		int length = extractLength(value);

		Page page = fetchPage(pid);
		ByteRange br;
		if (page == null)
		{
			br = null;
		} else
		{
			br = new ByteRange();
			br.data = page.data;
			br.offset = offset;
			br.length = length;
		}
		return br;
	}

	void log(String message)
	{
		System.out.println("AndroidLargeDataFileStore: " + message);
	}

	/**
	 * The value here is an already packed record. When the current page lacks room, a full store
	 * is handled by type and otherwise the page is flushed so the record starts a fresh page. An
	 * existing hash keeps its slot and takes the new location; a new one is inserted where the
	 * binary search stopped, keeping keys sorted. Returns null when the record exceeds a page, is
	 * rejected, or follows a recent error.
	 */
	public synchronized byte[] storeValue(long key, byte[] value)
	{
		if (value.length > pageSize)
		{
			return null;
		}

		if (hadRecentError(60000L))
		{
			log("there is an IO exception in last 60 seconds, ignore put id=" + key);
			return null;
		}
		
		if (!currentPage.hasRoom(value))
		{
			log("new page in memory is full");
			if (isStoreFull())
			{
				if (type == 1)
				{
					log("store is full, ignore new incoming data");
					return null;
				} else if (type == 2)
				{
					log("store is full, reset the whole store now, all historical data will be lost");
					resetStore();
				}
			} else
			{
				flush();
			}

		}
		// Taken before append, so it points at the record's first byte.
		int offset = currentPage.usedBytes;
		int length = value.length;
		currentPage.append(value);

		// Example: page 3, offset 100 and length 20 pack to 0x0003000064000014.
		long pointer = encodeLocation(currentPage.pageId, offset, length);

		int b = 0;
		int e = indexCount - 1;
		while (b <= e)
		{
			int m = b + (e - b) / 2;
			if (keys[m] < key)
			{
				b = m + 1;
			} else if (keys[m] > key)
			{
				e = m - 1;
			} else
			{
				// An existing key keeps its slot, its location is replaced and it is refiled under
				// the current page.
				short oldPid = extractPageId(values[m]);
				values[m] = pointer;
				if (oldPid != currentPage.pageId)
				{
					// Dropping the hash from its old page's list keeps a later recycling of that
					// page from erasing the new entry.
					Vector oldKeys = (Vector) keysByPage.get(new Short(oldPid));
					if (oldKeys != null)
						oldKeys.removeElement(new Long(key));
					appendKey(currentPageKeys, key);
				}
				return value;
			}
		}

		// Growing copies the two halves around slot b, so the new arrays already hold the gap for
		// the insert.
		if (indexCount >= keys.length)
		{
			long[] tmpKeys = keys;
			long[] tmpValues = values;
			keys = new long[keys.length + defaultCapacity];
			values = new long[values.length + defaultCapacity];

			System.arraycopy(tmpKeys, 0, keys, 0, b);
			System.arraycopy(tmpValues, 0, values, 0, b);

			System.arraycopy(tmpKeys, b, keys, b + 1, tmpKeys.length - b);
			System.arraycopy(tmpValues, b, values, b + 1, tmpValues.length - b);
		} else
		{
			// Shifts the entries from b up one place to open slot b.
			System.arraycopy(keys, b, keys, b + 1, indexCount - b);
			System.arraycopy(values, b, values, b + 1, indexCount - b);
		}
		keys[b] = key;
		values[b] = pointer;
		indexCount += 1;
		registerKey(key, pointer, true);
		return value;
	}

	/**
	 * The low three bytes are masked as unsigned while the top byte keeps its sign, giving a
	 * signed int. Example: bytes 01 02 00 00 read as 513.
	 */
	public int readIntLE(byte[] ba, int start)
	{
		int answer = 0;

		for (int i = 0; i < 3; i++)
		{
			answer += ((ba[(start + i)] & 0xFF) << 8 * i);
		}
		answer += (ba[(start + 3)] << 24);
		return answer;
	}

	/**
	 * Same scheme over eight bytes, least significant first.
	 */
	public long readLongLE(byte[] ba, int start)
	{
		long answer = 0L;
		for (int i = 0; i < 7; i++)
			answer += ((ba[(start + i)] & 0xFFL) << 8 * i);
		answer += ((long) ba[(start + 7)] << 56);
		return answer;
	}

	/**
	 * Stores the four bytes least significant first, the inverse of readIntLE.
	 */
	public void writeIntLE(byte[] ba, int value, int start)
	{
		ba[start] = (byte) (value & 0xFF);
		for (int i = 1; i < 4; i++)
			ba[(start + i)] = (byte) ((value >>= 8) & 0xFF);
	}

	public void writeLongLE(byte[] ba, long value, int start)
	{
		for (int i = 0; i < 8; i++)
		{
			ba[(start + i)] = (byte) (int) (value & 0xFF);
			value >>= 8;
		}
	}

	// page id in the top 16 bits, offset in the next 24 bits, length in the low 24 bits
	private long encodeLocation(int pageId, int offset, int length)
	{
		return (long) offset << 24 | (long) pageId << 48 | length;
	}

	private int extractLength(long location)
	{
		return (int) location & 0xFFFFFF;
	}

	private short extractPageId(long location)
	{
		return (short) ((int) (location >> 48) & 0xFFFF);
	}

	private int extractOffset(long location)
	{
		return (int) (location >> 24) & 0xFFFFFF;
	}

	/**
	 * Runs loadIndex on a new thread and waits for it, so the index is ready on return; an
	 * interrupt returns early.
	 */
	@Override
	public synchronized void load()
	{
		Thread th = new Thread(){
			@Override
			public void run(){
		loadIndex();
			}
		};
		th.start();
		try
		{
			th.join();
		}
		catch(InterruptedException e){
		}

	}

	/**
	 * Saves the index and the current page, then files the page's hashes in keysByPage, advances
	 * the cursor with wrap and drops the entries and cache of the page about to be refilled. Does
	 * nothing when the page is empty. A failed save clears the in-memory store and truncates the
	 * index file.
	 */
	@Override
	public synchronized void flush()
	{
		log("store() start");
		if ((currentPage != null) && (currentPage.usedBytes > 0))
		{
			log("new data do exist, go on");
			if (shouldCleanup())
			{
				log("pageCursor=" + pageCursor + ",it's time to cleanup next " + cleanupBatch + " pages");
				long before = System.currentTimeMillis();

				cleanupRecycled();
				long now = System.currentTimeMillis();
				log("cleanupRoom4Recycle, using time=" + (now - before));
			}
			if (currentPage.save())
			{
				log("new page saved successfully");
				// Cached copies of this page id hold older contents, so they are discarded.
				for (int i = 0; i < memoryPages.length; i++)
				{
					if ((memoryPages[i] == null) || (memoryPages[i].pageId != currentPage.pageId))
						continue;
					memoryPages[i] = null;
				}
				keysByPage.put(new Short(currentPage.pageId), currentPageKeys);

				pageCursor = (short) ((pageCursor + 1) % maxPage);
				currentPage.pageId = pageCursor;
				currentPage.usedBytes = 0;

				currentPageKeys = new Vector();
				deletePage(pageCursor, true);
			} else
			{
				log("failed to save page, for robust, reset the whole store");
				resetStore();
				truncateIndex();
			}
		}
	}

	@Override
	public synchronized void clearCache()
	{

		for (int i = 0; i < memoryPages.length; i++)
			memoryPages[i] = null;
	}

	/**
	 * The record is filed under key.hashCode(), so another key with the same hash replaces it in
	 * the index.
	 */
	@Override
	public synchronized byte[] put(String key, byte[] value)
	{
		if (key == null)
			return null;
		byte[] packedData = encodeRecord(key, value);
		if (packedData != null)
			return storeValue(key.hashCode(), packedData);

		return null;
	}

	@Override
	public synchronized void destroy()
	{
		truncateIndex();
	}

	/**
	 * Any exception while reading truncates the index file and returns null.
	 */
	@Override
	public synchronized byte[] get(String key)
	{
		if (key == null)
			return null;
		ByteRange br = null;
		try
		{
			br = locate(key.hashCode());

			if (br != null)
				return extractRecord(br, key);
		} catch (Exception e)
		{
			destroy();
		}
		return null;
	}

	/**
	 * Drops the in-memory state; put and get need load to run again before use.
	 */
	@Override
	public synchronized void release()
	{
		clearCache();
		keys = null;
		values = null;
		indexCount = 0;
		keysByPage.clear();
		currentPage = null;
	}

	/**
	 * A slice of a page buffer holding one record.
	 */
	class ByteRange
	{
		byte[] data;
		int offset;
		int length;

		ByteRange()
		{
		}

	}

	/**
	 * A buffer of pageSize bytes; usedBytes marks the end of the appended records.
	 */
	class Page
	{
		int usedBytes;
		boolean saved;
		short pageId;
		byte[] data;

		Page(short pid)
		{
			this.pageId = pid;
			this.data = new byte[pageSize];
		}

		/**
		 * Runs saveImpl on a new thread and waits; the join makes the thread's saved flag visible
		 * here, and a failure records lastErrorTime.
		 */
		boolean save()
		{
			saved = false;
			Thread th = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						saveImpl();
						saved = true;
					} catch (Exception e)
					{
						lastErrorTime = System.currentTimeMillis();
						log("Save index file failed, e=" + e.toString());
					}
				}
			};
			th.start();
			try
			{
				th.join();
			} catch (InterruptedException e)
			{
			}

			return saved;
		}

		void append(byte[] value)
		{
			System.arraycopy(value, 0, data, usedBytes, value.length);
			usedBytes += value.length;
		}

		boolean hasRoom(byte[] value)
		{
			return usedBytes + value.length <= data.length;
		}

		/**
		 * A failure records lastErrorTime, which holds off further disk reads for 30 seconds.
		 */
		boolean load()
		{
			try
			{
				loadImpl();
				return true;
			} catch (Exception e)
			{
				log("failed, e=" + e);
				lastErrorTime = System.currentTimeMillis();
			}
			return false;
		}

		void loadImpl() throws Exception
		{
			RandomAccessFile pageFile = null;
			try
			{
				log("loading " + directory.getAbsolutePath() + "/" + name + "_" + pageId);

				File file = new File(directory, name + "_" + pageId);
				pageFile = new RandomAccessFile(file, "r");
				if (file.exists())
				{
					log("file exists");
					pageFile.read(data);
					log("done");
				} else
				{
					log("file does not exist");
					throw new Exception(directory.getAbsolutePath() + "/" + name + "_" + pageId
							+ "does not exist");
				}
			} finally
			{
				if (pageFile != null)
					try
					{
						pageFile.close();
					} catch (Exception ignored)
					{
					}
			}
		}

		/**
		 * Rewrites the whole index first, then the page file, creating the directory when needed.
		 * The header cursor is the page after this one, matching where flush moves next.
		 */
		void saveImpl() throws Exception
		{
			RandomAccessFile indexFile = null;
			RandomAccessFile pageFile = null;
			try
			{
				log("Saving " + directory.getAbsolutePath() + "/" + name + "_index");

				File file = new File(directory, name + "_index");
				if (file.exists() == false)
				{
					try
					{
						File parentFile = file.getParentFile();
						if (!parentFile.exists())
							parentFile.mkdirs();
						file.createNewFile();
					} catch (Exception ignored)
					{
					}
				}

				indexFile = new RandomAccessFile(file, "rw");
				indexFile.setLength(0L);

				byte[] i = new byte[4];
				// Example: maxPage 50 with pageCursor 49 writes 0.
				writeIntLE(i, (pageCursor + 1) % maxPage, 0);
				indexFile.write(i);
				writeIntLE(i, indexCount, 0);
				indexFile.write(i);

				byte[] j = new byte[8];
				for (int m = 0; m < indexCount; m++)
				{
					writeLongLE(j, keys[m], 0);
					indexFile.write(j);

					writeLongLE(j, values[m], 0);
					indexFile.write(j);
				}
				log("done");
			} finally
			{
				if (indexFile != null)
					try
					{
						indexFile.close();
					} catch (Exception ignored)
					{
					}
			}
			try
			{
				log("Saving " + directory.getAbsolutePath() + "/" + name + "_" + this.pageId);

				File file = new File(directory, name + "_" + this.pageId);
				if (file.exists() == false)
				{
					try
					{
						File parentFile = file.getParentFile();
						if (!parentFile.exists())
							parentFile.mkdirs();
						file.createNewFile();
					} catch (Exception ignored)
					{
					}
				}
				pageFile = new RandomAccessFile(file, "rw");
				// The full buffer is written, including bytes past usedBytes, so each page file
				// holds pageSize bytes.
				pageFile.write(data);

				log("done");
			} finally
			{
				try
				{
					pageFile.close();
				} catch (Exception ignored)
				{
				}
			}
		}
	}
}
