/*
 * Finds supported files under a base folder and reports the resulting lists to a Handler as
 * messages. One scan reads two fixed download folders below tencent and sends what 4 with the
 * list, or what 5 when either folder is absent. The other scan walks every top-level folder except
 * tencent on a fixed thread pool and sends what 3 once all workers finish. Those workers share one
 * concurrent queue of folders still to list and one synchronized list of hits. Instances come from
 * the Builder, which sets the path and handler and creates the collections before any scan.
 */
package com.cysatec.kinggrid.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FileScanner {
    private Handler handler = null;
    private ConcurrentLinkedQueue<File> dirQueue;
    private List<String> scannedFiles;
	private List<String> recvFiles;
    private String basePath;

    /**
     * Does nothing without a base path. From each folder it takes only top-level, non-hidden files
     * that FileTypeUtils accepts and does not enter subfolders; results go into recvFiles.
     */
    public void scanGeneralCountFile() {
        if (basePath == null) {
            return;
        }
		final String RecvDir = "QQfile_recv";
        File sdDir = new File(basePath + File.separator  + "tencent" + File.separator + RecvDir);

        if (sdDir.exists() && !sdDir.isFile()) {
            File[] files = sdDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return !filename.startsWith(".");
                }
            });

            // listFiles gives null for a folder it cannot read: nothing is added then.
            for (File file : files != null ? files : new File[0]) {
								if (!file.isDirectory() && FileTypeUtils.isSupportFileType(file.getAbsolutePath())) {
                    recvFiles.add(file.getAbsolutePath());
		}
            }
	    final String MicroMsgDir = "MicroMsg" + File.separator + "Download";
	    sdDir = new File(basePath + File.separator  + "tencent" + File.separator + MicroMsgDir);
	    if (sdDir.exists() && !sdDir.isFile()) {
	      files = sdDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return !filename.startsWith(".");
                }
	      });
	      for (File file : files != null ? files : new File[0]) {
		if (!file.isDirectory() && FileTypeUtils.isSupportFileType(file.getAbsolutePath())) {
		  recvFiles.add(file.getAbsolutePath());
		}
              }
              // Reached only when both folders exist; obj is the scanner's own list instance, not
              // a copy.
              Message message = Message.obtain();
              message.what = 4;
              message.obj = recvFiles;
              handler.sendMessage(message);
				} else {
							// Not dirs.
              Message message = Message.obtain();
							// The second folder is missing, so what 5 is sent without the files
							// already found in the first.
							message.what = 5;
							handler.sendMessage(message);
				}
        } else {
            // Not dirs.
            Message message = Message.obtain();
            // The first folder is missing, so the second is never checked.
            message.what = 5;
            handler.sendMessage(message);
        }
    }

    /**
     * Blocks the calling thread until every worker ends, then sends what 3 with scannedFiles.
     * Files lying directly in the base folder are not collected, only those below its subfolders.
     * A missing base folder sends no message at all.
     */
    public void scanCountFile() {
        if (basePath == null) {
            return;
        }

        File sdDir = new File(basePath);

        if (sdDir.exists() && !sdDir.isFile()) {
            File[] files = sdDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return !filename.startsWith(".");
                }
            });

            // One task per queued top-level folder; every task drains the same shared queue, so a
            // task is not tied to the folder it was made for.
            List<Runnable> tasks = new ArrayList<>();
            // listFiles gives null for a folder it cannot read: nothing is queued then.
            for (File file : files != null ? files : new File[0]) {
				if (file.isDirectory()) {
                    if ("tencent".equals(file.getName())) {
                        Log.i("lsm", "tencent all");
                    } else {
                        dirQueue.offer(file);
                        tasks.add(new Runnable() {
                            @Override
                            public void run() {
                                walkDirectories();
                            }
                        });
                    }
				}
            }
            // Pool size equals the processor count; with fewer folders than processors, only as
            // many threads start as there are tasks.
            int threadNum = Runtime.getRuntime().availableProcessors();
            ExecutorService executorService = Executors.newFixedThreadPool(threadNum);
            for (Runnable runnable : tasks) {
                executorService.submit(runnable);
            }
            executorService.shutdown();
            // shutdown lets the submitted tasks finish, and this loop polls once a second, so the
            // message can lag completion by up to a second. An interrupt is only logged and the
            // wait goes on.
            while (!executorService.isTerminated()) {
                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Message message = Message.obtain();
            message.what = 3;
            message.obj = scannedFiles;
            handler.sendMessage(message);
        }
    }

    /**
     * Breadth-first walk shared by all workers: each polled folder puts its subfolders back on the
     * queue and its supported files into scannedFiles. A worker ends when it finds the queue
     * empty. Folders offered later are still drained by the worker that offered them, which keeps
     * looping, so no folder is skipped, though fewer threads may stay busy.
     */
    private void walkDirectories() {
        while (!dirQueue.isEmpty()) {
            File root = dirQueue.poll();
            // Another worker may have taken the last entry in the meantime.
            if (root == null) {
                break;
            }

            // listFiles may return null for unreadable directories.
            File[] files = root.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return !filename.startsWith(".");
                }
            });
            if (files == null) {
                continue;
            }

            for (File file : files) {
				if (file.isDirectory()) {
                    dirQueue.offer(file);
				} else if (FileTypeUtils.isSupportFileType(file.getAbsolutePath())) {
                    scannedFiles.add(file.getAbsolutePath());
				}
            }
        }
    }

    public static class Builder {
        private String filePath;
        private Handler handler;

        public Builder(Handler handler) {
            this.handler = handler;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * Gives every instance its own queue and lists, so separate scanners share no state.
         */
        private void applyTo(FileScanner fileScanner) {
            fileScanner.basePath = filePath;
            fileScanner.handler = handler;
            // Filled by several worker threads at once.
            fileScanner.scannedFiles = Collections.synchronizedList(new ArrayList<String>());
			// Filled only from scanGeneralCountFile, which runs on the caller's single thread.
			fileScanner.recvFiles = new ArrayList<>();
            fileScanner.dirQueue = new ConcurrentLinkedQueue<>();
        }

        public FileScanner create() {
            FileScanner fileScanner = new FileScanner();
            applyTo(fileScanner);
            return fileScanner;
        }
    }
}
